/*
 * Static helpers that read device, app, network and screen facts from Android APIs, plus version
 * comparison, unit conversion and a JSON pretty-printer. Display metrics, app version and device
 * type are cached in static fields after the first call, so later calls return the first value
 * whatever context is passed. BaseRequestUtil combines many of these into request parameters. Most
 * readers return fallbacks such as 0, an empty string or a default version instead of throwing.
 */
package com.bridador.sdk.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.bridador.sdk.core.CoreSdk;
import com.bridador.sdk.core.util.log.Logger;

import java.util.List;
import java.util.Locale;

public class CommonUtil {

    /**
     * Filled on the first call to getDisplayMetrics and never reassigned afterwards.
     */
    private static DisplayMetrics dm;
    private static String appVersion = "";
    /**
     * 0 means not yet detected; see getDeviceType for the codes.
     */
    private static int deviceType = 0;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns 0 only when no metrics are available; getSH and getPPI follow the same rule.
     */
    public static Integer getSW(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        if (dm != null) {
            return dm.widthPixels;
        }
        return 0;
    }

    public static Integer getSH(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        if (dm != null) {
            return dm.heightPixels;
        }
        return 0;
    }

    /**
     * densityDpi is the screen's density bucket in dots per inch, not a measured physical PPI.
     */
    public static Integer getPPI(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        if (dm != null) {
            return dm.densityDpi;
        }
        return 0;
    }

    /**
     * Caches on the first call, so the context argument has no effect afterwards.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        context = context.getApplicationContext();
        if (dm == null) {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm;
    }

    /**
     * True only for an active network that reports itself connected; a network that is still
     * connecting gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the count stored before this launch and then increments it, so the first launch
     * returns 0 and the second returns 1. The first-launch timestamp is written once and kept. If
     * a stored value has the wrong type, nothing is committed and 100000 is returned.
     */
    public static int onAppLaunched(Context context) {
        int launchCount = 0;
        SharedPreferences spref = context.getSharedPreferences("LaunchCountKey", Context.MODE_PRIVATE);
        try {
            launchCount = spref.getInt("count", 0);

            Editor e = spref.edit();
            e.putInt("count", (launchCount + 1));
            Logger.v("CommonUtil","launchcount " + launchCount);
            long ts = spref.getLong("ts", 0);
            if (ts == 0) {
                e.putLong("ts", System.currentTimeMillis());
            }

            // Commit to storage
            e.commit();

        } catch (ClassCastException e) {
            launchCount = 100000;
        }

        return launchCount;
    }

    /**
     * Returns 1, -1 or 0 by comparing dot-separated numeric versions after stripping a trailing
     * -debug. Example: 1.10 against 1.9 gives 1, since 10 - 9 > 0. 1.2.0 against 1.2 gives 0,
     * because trailing zero parts are ignored. Any non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        // Identical strings short-circuit, so equal strings with non-numeric parts still return 0.
        if(version1.equals(version2)){
            return 0;
        }

        if (version1.endsWith("-debug")) {
            String[] s = version1.split("-debug");
            version1 = s[0];
        }
        if (version2.endsWith("-debug")) {
            String[] s = version2.split("-debug");
            version2 = s[0];
        }

        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        int i = 0;
        for (i = 0; i < minLen; i++) {
            diff = Integer.parseInt(versionArr1[i]) - Integer.parseInt(versionArr2[i]);
            if (diff != 0) {
                break;
            }
        }
        // With an equal common prefix, the longer version wins only if one of its remaining parts
        // is above zero. i carries over from the prefix loop, so each tail loop starts at minLen
        // and at most one of them runs.
        if (diff == 0) {
            for (; i < versionArr1.length; i++) {
                if (Integer.parseInt(versionArr1[i]) > 0) {
                    return 1;
                }
            }
            for (; i < versionArr2.length; i++) {
                if (Integer.parseInt(versionArr2[i]) > 0) {
                    return -1;
                }
            }
        } else {
            if (diff > 0) {
                return 1;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Cached after the first lookup. When the package is not found it falls back to 1.0.0, and
     * that fallback is cached too.
     */
    public static String getAppVersion(Context context) {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                appVersion = "1.0.0";
            }
        }
        return appVersion;
    }

    /**
     * SIM operator code, or an empty string when the telephony service or call fails.
     */
    public static String getCarrier(Context context) {
        String carrier = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            carrier = manager.getSimOperator();
        } catch (Exception e) {
            carrier = "";
        }
        return carrier;
    }

    /**
     * Returns the name of the running app process with this pid, or null when none matches or the
     * lookup throws.
     */
    public static String getProcessName(Context ctx, int pid) {
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps;
            runningApps = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                try {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * Reads the channel from a manifest meta-data key and uses self when that entry is missing or
     * empty.
     */
    public static String getChannel(Context context) {
        String channelId = getMeta(context, "UMENG_CHANNEL");
        if (TextUtils.isEmpty(channelId)) {
            channelId = "self";
        }
        return channelId;
    }

    /**
     * Returns empty when the package lookup fails, but Bundle.getString yields null for an absent
     * key, so callers must handle both.
     */
    public static String getMeta(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.getString(key);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * Uses the static CoreSdk.application rather than a passed context; returns null when the
     * package lookup fails or the label has no string resource.
     */
    public static String getAppName() {
        try {
            PackageInfo packageInfo = CoreSdk.application.getPackageManager().getPackageInfo(CoreSdk.application.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return CoreSdk.application.getResources().getString(labelRes);
        } catch (NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest integer. Example: 10
     * dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in reverse: 100 px at density 2.75 gives 36.36 + 0.5, which truncates to 36
     * dp.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Detects once and caches: 2 for a large or larger screen, otherwise 4 for television UI mode,
     * otherwise 1. A large-screen TV reports 2 because the pad test runs first. A cached value of
     * 0 or below, or of 3, forces detection again.
     */
    public static int getDeviceType(Context context) {
        if (deviceType <= 0 || deviceType == 3) {
            if (isPad(context)) {
                deviceType = 2;
            } else if(isTv(context)){
                deviceType = 4;
            }else{
                deviceType = 1;
            }
        }
        return deviceType;
    }

    /**
     * False when the UI mode service is unavailable.
     */
    public static boolean isTv(Context con) {
        UiModeManager uiModeManager = (UiModeManager) con.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return false;
    }

    /**
     * Full display size from getRealMetrics, including areas covered by system bars, returned as
     * {width, height}.
     */
    public static int[] getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        int[] screenArray = new int[2];
        DisplayMetrics dm = new DisplayMetrics();

        display.getRealMetrics(dm);
        screenArray[0] = dm.widthPixels;
        screenArray[1] = dm.heightPixels;
        return screenArray;
    }

    /**
     * Size from getMetrics, which can exclude system decoration areas, so it may be smaller than
     * getScreenSize.
     */
    public static int[] getMetricsScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        int[] screenArray = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenArray[0] = dm.widthPixels;
        screenArray[1] = dm.heightPixels;
        return screenArray;
    }

    /**
     * Compares the masked screen-size bits against LARGE, so both large and xlarge layouts count
     * as a pad.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkTypeInt(context) == 1;
    }

    /**
     * Codes are 0 for no connection or an unrecognised network type, 1 for Wi-Fi, and 2 to 5 for
     * 2G to 5G cellular by subtype.
     */
    public static int getNetworkTypeInt(Context context) {
        int result = 0; // Returns connection type. 0: none; 1: WiFi; 2: 2G; 3: 3G; 4: 4G; 5: 5G

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = networkInfo.getSubtypeName();

                // Cases without a break fall through to the next assignment, which groups each
                // generation's subtypes together.
                switch (networkInfo.getSubtype()) {
                // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:

                    // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:

                    // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:

                    // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_1xRTT:

                    // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    result = 2;
                    break;
                // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:

                    // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:

                    // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B:

                    // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_EHRPD:

                    // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    result = 3;
                    break;
                // ~ 10+ Mbps
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    result = 5;
                    break;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    // Unlisted subtypes count as 3G only for these subtype names; anything else
                    // stays 0 even while connected.
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                            || subtypeName.equalsIgnoreCase("CDMA2000")) {
                        result = 3;
                    }
                    break;
                }
            } else {
                // Unknown
                // Do nothing
            }
        }
        return result;
    }

    /**
     * Uncached counterpart of getAppVersion, with the same 1.0.0 fallback.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * Falls back to 100 when the package lookup fails.
     */
    public static int getVersionCode() {
        try {
            return CoreSdk.application.getPackageManager().getPackageInfo(CoreSdk.application.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 100;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
    
    /**
     * Pretty-prints one character at a time: it breaks after each opening bracket and comma and
     * before each closing bracket, with one tab per nesting level. Quoted strings are not tracked,
     * so brackets and commas inside values also break lines, except a comma right after a
     * backslash. Example: {"a":1,"b":[2]} becomes the lines {, tab "a":1, then tab "b":[, two tabs
     * 2, tab ] and }.
     */
    public static String formatToJson(String js){
    	if (TextUtils.isEmpty(js)) {
			return "";
		}
    	
    	// Null or empty input gives an empty string; text that does not start with a bracket is
    	// returned unchanged.
    	if(js.startsWith("{") == false && js.startsWith("[") == false){
    		return js;
    	}

        StringBuilder ret = new StringBuilder();
        int indent = 0;
        char last = 0;
        for (int i = 0; i < js.length(); i++) {
			char cur = js.charAt(i);
			switch (cur) {
			case '[':
			case '{':
				ret.append(cur);
				ret.append('\n');
				addIndentBlank(ret, ++indent);
				break;
			case ']':
			case '}':
				ret.append('\n');
				// Unbalanced closers can drive indent negative, and addIndentBlank then appends
				// nothing.
				addIndentBlank(ret, --indent);
				ret.append(cur);
				break;
			case ',':
				ret.append(cur);
				if (last != '\\') {
					ret.append('\n');
					addIndentBlank(ret, indent);
				}
				break;
			default:
				ret.append(cur);
			}
			last = cur;
		}
		return ret.toString();
    }
	
	private static void addIndentBlank(StringBuilder sb, int indent) {
		for (int i = 0; i < indent; i++) {
			sb.append('\t');
		}
	}
}
