package com.norvizo.common

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.telephony.TelephonyManager
import com.bridador.sdk.core.util.CommonUtil
import com.bridador.sdk.core.util.http.RetryInterceptor
import com.norvizo.common.activity.MainActivity
import com.norvizo.common.utils.Utils
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

class SdkTest : AppTest() {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun screensAreLaidOutOnA375WideDesign() {
        RuntimeEnvironment.setFontScale(1.5f)
        val activity = launch().get()
        val metrics = activity.resources.displayMetrics
        assertEquals(1080 / 375f, metrics.density)
        assertEquals((1080 / 375f * 160).toInt(), metrics.densityDpi)
        assertEquals(1080 / 375f * 1.5f, metrics.scaledDensity, 1e-4f)
        assertEquals(1080, CommonUtil.dp2px(activity, 375f))
        assertEquals(375, CommonUtil.px2dp(activity, 1080f))
        RuntimeEnvironment.setQualifiers("w400dp-h640dp-xhdpi")
        assertEquals(800 / 375f, launch().get().resources.displayMetrics.density)
    }

    @Test
    fun appNameAndVersionComeThroughCoreSdk() {
        assertEquals(app.getString(R.string.app_name), CommonUtil.getAppName())
        // A label given as plain text in the manifest has no resource id.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.labelRes = 0
        assertNull(CommonUtil.getAppName())
        assertEquals(1, CommonUtil.getVersionCode())
    }

    @Test
    fun openActivityAndBrowser() {
        val activity = launch().get()
        activity.openActivity(MainActivity::class.java, Bundle().apply { putInt("level", 3) })
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(3, started.getIntExtra("level", 0))
        assertEquals(R.anim.activity_alpha_in, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        activity.openBrowser("https://example.org/page")
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/page", browser.dataString)
    }

    @Test
    fun compareVersionRules() {
        assertEquals(1, CommonUtil.compareVersion("1.10", "1.9"))
        assertEquals(0, CommonUtil.compareVersion("1.2.0", "1.2"))
        assertEquals(-1, CommonUtil.compareVersion("1.2", "1.2.1"))
        assertEquals(0, CommonUtil.compareVersion("2.0-debug", "2.0"))
        assertEquals(-1, CommonUtil.compareVersion("1.9-debug", "1.10"))
    }

    @Test
    fun formatToJsonRules() {
        assertEquals("{\n\t\"a\":1,\n\t\"b\":[\n\t\t2\n\t]\n}", CommonUtil.formatToJson("""{"a":1,"b":[2]}"""))
        assertEquals("[\n\t1\\,2\n]", CommonUtil.formatToJson("[1\\,2]"))
        assertEquals("plain", CommonUtil.formatToJson("plain"))
        assertEquals("", CommonUtil.formatToJson(null))
    }

    @Test
    fun launchesAreCounted() {
        assertEquals(0, CommonUtil.onAppLaunched(app))
        assertEquals(1, CommonUtil.onAppLaunched(app))
        app.getSharedPreferences("LaunchCountKey", 0).edit().putString("count", "x").commit()
        assertEquals(100000, CommonUtil.onAppLaunched(app))
    }

    @Test
    fun timeDiffBuckets() {
        val buckets = mapOf(
            0L to "s0-300", 300L to "s0-300", 301L to "s300-1000", 1500L to "s1000-2000",
            5000L to "s2000-5000", 10000L to "s5000-10000", 10001L to "s10000", -1L to "s10000"
        )
        buckets.forEach { (millis, bucket) -> assertEquals(bucket, Utils.getTimeDiff(millis)) }
    }

    @Test
    fun networkTypeCodes() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun network(type: Int, subtype: Int) = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED
        )
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0))
        assertEquals(1, CommonUtil.getNetworkTypeInt(app))
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        assertEquals(4, CommonUtil.getNetworkTypeInt(app))
        connectivity.setActiveNetworkInfo(null)
        assertEquals(0, CommonUtil.getNetworkTypeInt(app))
    }

    @Test
    fun retryInterceptorRetriesIoFailures() {
        var attempts = 0
        fun client(retries: Int) = OkHttpClient.Builder().addInterceptor(RetryInterceptor(retries))
            .addInterceptor { if (++attempts <= 2) throw IOException("dropped") else it.proceed(it.request()) }
            .build()
        val request = Request.Builder().url("${Env.host}/$PKG/$PKG.config.json").build()
        assertEquals(SERVED, client(2).newCall(request).execute().body!!.string())
        assertEquals(3, attempts)
        attempts = 0
        assertThrows(IOException::class.java) { client(1).newCall(request).execute() }
        assertEquals(2, attempts)
    }
}
