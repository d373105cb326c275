/*
 * Keeps one process-wide ConfigData, loaded first from a bundled asset and later replaced by
 * configurations fetched from the server. getInstance creates the instance and runs initData once.
 * After that the getters read whatever mConfigData currently holds, or null when nothing has
 * parsed yet. Each updateOnlineConfig overload posts a request and hands the raw body to the
 * caller's callback. On a valid parse it writes the body to the same local file initData reads and
 * swaps it in memory. A shared isConfigExpired flag, reset by a five-minute main-looper timer,
 * lets only one online update start per window across all overloads.
 */
package com.bridador.sdk.core.appconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bridador.sdk.core.util.BaseRequestUtil;
import com.bridador.sdk.core.util.CommonUtil;
import com.bridador.sdk.core.util.file.LFFileUtil;
import com.bridador.sdk.core.util.http.HttpUtil;
import com.bridador.sdk.core.util.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class ConfigManager {
    public static final String TAG = "ConfigManager";
    private static String onlineConfigSuffix = "";
    public static void setOnlineConfigSuffix(String suffix){
        onlineConfigSuffix = suffix;
    }
    /**
     * Current parsed config. It stays null when the asset is missing or fails to parse, which
     * makes every getter return null.
     */
    private ConfigData mConfigData = null;
    private static ConfigManager cfgInstance = null;

    /**
     * The first caller's context drives initData. Later calls return the same instance and ignore
     * their context, so a failed asset load is not retried here.
     */
    public static ConfigManager getInstance(Context context) {
        if (null == cfgInstance) {
            cfgInstance = new ConfigManager();
            cfgInstance.initData(context);
        }
        return cfgInstance;
    }

    public JSONObject getAdConfig() {
        if(mConfigData == null){
            return null;
        }
        return mConfigData.mAdObject;
    }

    /**
     * Reads a string from the feature section; any lookup failure, such as an absent key, is
     * swallowed and yields null.
     */
    public String getConfigParams(String key){
        if(mConfigData == null){
            return null;
        }

        String value = null;
        try {
            value = mConfigData.mFeaObject.getString(key);
        } catch (Exception e) {

        }
        return value;
    }

    public JSONObject getPayConfig() {
        if(mConfigData == null){
            return null;
        }
        return mConfigData.mPayObject;
    }

    /**
     * Copies the asset named <package>.config.json into the resource directory, then loads the
     * file at that path. A successful online update writes to the same path, so what gets loaded
     * is whatever that file holds after the copy step.
     */
    public void initData(Context context) {
        String configName = CommonUtil.getPackageName(context) + ".config.json";
        String configPath = LFFileUtil.getResourcePath(context.getApplicationContext()) + "/" + configName;
        // Without the asset, mConfigData is left as it was and nothing is read.
        boolean exist = LFFileUtil.existAsset(context, configName);
        if (!exist){
            Logger.e(TAG,"不存在配置文件 - " + configName);
            return;
        }

        boolean ok = LFFileUtil.copyFile(context, configName, configPath, false);
        Logger.d(TAG,ok + " Copy from asset to " + configPath);
        try (FileInputStream inputStream = new FileInputStream(configPath)) {
            // The buffer is sized from available() and filled by a single read before being
            // decoded as UTF-8.
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            String content = new String(buffer, StandardCharsets.UTF_8);
            // A parse failure sets mConfigData to null, since create returns null rather than
            // throwing.
            mConfigData =  ConfigData.create(content);
            Logger.d(TAG,"get config for asset file");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSuccess gets the raw body whenever the status is 0, even when that body later fails to
     * parse; onError receives no details.
     */
    public interface ConfigCallBack {
       void onSuccess(String content);
       void onError();
    }

    /**
     * Seconds; the timer multiplies by 1000, so expiry fires 300000 ms after the latest
     * scheduling.
     */
    private final int configExpireDuration = 5 * 60; //配置过期时间，默认5分钟过期
    /**
     * Starts true so the first update runs. It is cleared when a request starts, not when one
     * succeeds, so a failed request still blocks further attempts until the timer fires. Example:
     * calls at 0 s and 120 s send one request, and a call at 301 s sends another.
     */
    private boolean isConfigExpired = true;

    /**
     * The URL is the host, then the suffix, then .json; a suffix of /kids gives <host>/kids.json.
     * The request body is the device parameter map from BaseRequestUtil.
     */
    public void updateOnlineConfig(final Context context, final String suffix, final ConfigCallBack configCallBack) {
        if(isConfigExpired) {
            try {
                // Cleared before anything that can throw, so even an exception while building the
                // request leaves updates blocked until expiry.
                isConfigExpired = false;
                Logger.d(TAG,"start updateOnlineConfig");
                scheduleConfigExpireTimer();
                String basePackageName = CommonUtil.getPackageName(context);
                final String configName = basePackageName + ".config.json";
                String configUrl = Config.CONFIG_HOST + suffix +".json";

                final String configPath = LFFileUtil.getResourcePath(context) + "/" + configName;
                Map<String, Object> params = BaseRequestUtil.getParams(context.getApplicationContext());
                Logger.e(TAG,"ConfigUrl " + configUrl);
                HttpUtil.requestStringPost(context, configUrl, params, new HttpUtil.HttpCallBack<String>() {
                    @Override
                    public void onResponse(String obj, int statuscode, String msg) {
                        if (statuscode == 0) {
                            // The callback runs before validation, so callers also see bodies that
                            // are rejected just below.
                            if (configCallBack != null) configCallBack.onSuccess(obj);
                            ConfigData tmpConfigData = ConfigData.create(obj);
                            if (tmpConfigData == null) {
                                Logger.e(TAG,"updateOnlineConfig error json file");
                                // An invalid body leaves both the saved file and mConfigData
                                // untouched.
                                return;
                            }
                            try (FileOutputStream out = new FileOutputStream(configPath)) {
                                // The file is written before the swap; a failed write is only
                                // logged, and the new config is still used in memory.
                                out.write(obj.getBytes());
                                Logger.e(TAG,"updateOnlineConfig save to " + configPath);
                            } catch (Exception e) {
                                Logger.e(TAG,"updateOnlineConfig failed to save to " + configPath);
                            }

                            // Assigned last, so the getters keep returning the old sections until
                            // the new body has parsed.
                            mConfigData = tmpConfigData;
                        } else {
                            if (configCallBack != null) configCallBack.onError();

                            Logger.e("server config error");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG,"updateOnlineConfig fail");
            }
        }else{
            Logger.d(TAG,"already updateed OnlineConfig");
        }
    }

    /**
     * Same flow as the suffix overload, but the caller supplies the request parameters and the URL
     * path is fixed to /<package>/<package>.config.json.
     */
    public void updateOnlineConfig(final Context context, final Map<String, Object> params, final ConfigCallBack configCallBack) {
        if(isConfigExpired) {
            try {
                isConfigExpired = false;
                Logger.d(TAG,"start updateOnlineConfig");
                scheduleConfigExpireTimer();
                String basePackageName = CommonUtil.getPackageName(context);
                final String configName = basePackageName + ".config.json";
                String configUrl = Config.CONFIG_HOST + "/" + basePackageName + "/" + basePackageName +".config.json";

                final String configPath = LFFileUtil.getResourcePath(context) + "/" + configName;
                Logger.e(TAG,"ConfigUrl " + configUrl);
                HttpUtil.requestStringPost(context, configUrl, params, new HttpUtil.HttpCallBack<String>() {
                    @Override
                    public void onResponse(String obj, int statuscode, String msg) {
                        if (statuscode == 0) {
                            if (configCallBack != null) configCallBack.onSuccess(obj);
                            ConfigData tmpConfigData = ConfigData.create(obj);
                            if (tmpConfigData == null) {
                                Logger.e(TAG,"updateOnlineConfig error json file");
                                return;
                            }
                            try (FileOutputStream out = new FileOutputStream(configPath)) {
                                out.write(obj.getBytes());
                                Logger.e(TAG,"updateOnlineConfig save to " + configPath);
                            } catch (Exception e) {
                                Logger.e(TAG,"updateOnlineConfig failed to save to " + configPath);
                            }

                            mConfigData = tmpConfigData;
                        } else {
                            if (configCallBack != null) configCallBack.onError();

                            Logger.e("server config error");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG,"updateOnlineConfig fail");
            }
        }else{
            Logger.d(TAG,"already updateed OnlineConfig");
        }
    }

    /**
     * Like the params overload, except a non-empty suffix is appended to the package name, which
     * changes both the URL and the local file name. Example: package com.a with suffix kids
     * fetches /com.a.kids/com.a.kids.config.json and saves com.a.kids.config.json. initData never
     * reads that file, because it only looks for com.a.config.json.
     */
    public void updateOnlineConfig(final Context context, final Map<String, Object> params, String suffix, final ConfigCallBack configCallBack) {
        if(isConfigExpired) {
            try {
                isConfigExpired = false;
                Logger.d(TAG,"start updateOnlineConfig");
                scheduleConfigExpireTimer();
                String basePackageName = CommonUtil.getPackageName(context);
                // A null or empty suffix keeps the plain package name.
                if (!TextUtils.isEmpty(suffix)) {
                    basePackageName = basePackageName + "." + suffix;
                }
                final String configName = basePackageName + ".config.json";
                String configUrl = Config.CONFIG_HOST + "/" + basePackageName + "/" + basePackageName +".config.json";

                final String configPath = LFFileUtil.getResourcePath(context) + "/" + configName;
                Logger.e(TAG,"ConfigUrl " + configUrl);
                HttpUtil.requestStringPost(context, configUrl, params, new HttpUtil.HttpCallBack<String>() {
                    @Override
                    public void onResponse(String obj, int statuscode, String msg) {
                        if (statuscode == 0) {
                            if (configCallBack != null) configCallBack.onSuccess(obj);
                            ConfigData tmpConfigData = ConfigData.create(obj);
                            if (tmpConfigData == null) {
                                Logger.e(TAG,"updateOnlineConfig error json file");
                                return;
                            }
                            try (FileOutputStream out = new FileOutputStream(configPath)) {
                                out.write(obj.getBytes());
                                Logger.e(TAG,"updateOnlineConfig save to " + configPath);
                            } catch (Exception e) {
                                Logger.e(TAG,"updateOnlineConfig failed to save to " + configPath);
                            }

                            mConfigData = tmpConfigData;
                        } else {
                            if (configCallBack != null) configCallBack.onError();

                            Logger.e("server config error");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG,"updateOnlineConfig fail");
            }
        }else{
            Logger.d(TAG,"already updateed OnlineConfig");
        }
    }

    /**
     * Handler holding the pending expiry message; it is replaced on every scheduling.
     */
    private Handler configExpireTimer = null;
    /**
     * Rescheduling first cancels the previous handler's pending message, so only the latest call's
     * five-minute countdown can reset the flag; calling it again postpones expiry.
     */
    public void scheduleConfigExpireTimer(){
        if(configExpireTimer != null){
            configExpireTimer.removeCallbacksAndMessages(null);
        }
        // Bound to the main looper, so the flag reset runs on the main thread whichever thread
        // scheduled it.
        configExpireTimer = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Any message on this handler re-opens updates; the what value is not checked.
                isConfigExpired = true;
            }
        };
        configExpireTimer.sendEmptyMessageDelayed(1, configExpireDuration * 1000);
    }

}
