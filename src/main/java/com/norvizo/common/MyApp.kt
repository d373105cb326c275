/*
 * Application subclass that sets up app-wide services at start and tracks when the whole app moves
 * between foreground and background. onCreate stores a static reference to itself and starts the
 * core SDK and screen adapter. preInit then configures logging, preferences, hosts and a shared
 * OkHttp client before requesting the online config. Lifecycle callbacks count resumed activities:
 * when the count is zero at a stop, the app is marked background, and the next resume marks it
 * foreground and requests the online config again. Each config request saves the server reply
 * under one preference key, or the bundled asset config if the request fails.
 */
package com.norvizo.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.bridador.sdk.core.CoreSdk
import com.bridador.sdk.core.appconfig.Config
import com.bridador.sdk.core.appconfig.ConfigManager
import com.bridador.sdk.core.util.BaseRequestUtil
import com.bridador.sdk.core.util.CommonUtil
import com.bridador.sdk.core.util.file.LFFileUtil
import com.bridador.sdk.core.util.http.RetryInterceptor
import com.bridador.sdk.core.util.log.Logger
import com.bridador.sdk.core.util.sp.SPreference
import com.blankj.utilcode.util.SPUtils
import com.norvizo.common.base.Constants
import com.norvizo.common.screen.ScreenAdapter
import com.norvizo.common.utils.Utils
import com.norvizo.common.utils.pLog_d
import com.zhy.http.okhttp.OkHttpUtils
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class MyApp : Application() {


    private val TAG = "MyApp"
    /**
     * Number of activities currently resumed: raised in onActivityResumed and lowered in
     * onActivityPaused.
     */
    private var countActivity = 0
    /**
     * Wall-clock time of the last move to background, or -1 until one happens.
     */
    private var stopMills: Long = -1
    private var currentActivity: Activity? = null
    /**
     * Set true by onActivityStopped once no activity is resumed, and cleared by the next resume,
     * so the foreground path runs once per return.
     */
    private var isBackground = false

    companion object {
        var isDebugMode: Boolean = false
        /**
         * Static handle to the running instance, assigned in onCreate and null before that.
         */
        var baseApplication: MyApp? = null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded on older platform versions.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        stopMills = -1
        baseApplication = this
        isDebugMode = false
        CoreSdk.init(this)
        ScreenAdapter.setup(this)
        // preInit runs after CoreSdk is initialised and after isDebugMode is set, since it passes
        // that flag to the logger.
        preInit()
    }


    /**
     * 预初始化操作
     * 如配置Host、日志开关、http接口等
     */
    private fun preInit() {
        //1.初始化log日志
        Logger.init(isDebugMode)
        //2.初始化存储
        SPreference.setContext(applicationContext, packageName)
        //3.HOST域名

        settingConfigHost()
        //4.初始化http请求组件，超时时间与重试次数
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(1500, TimeUnit.MILLISECONDS)
            .readTimeout(1500, TimeUnit.MILLISECONDS)
            .writeTimeout(1500, TimeUnit.MILLISECONDS)
            .addInterceptor(RetryInterceptor(3))
            .build()
        Logger.e("OKHTTP_APPLICATION", "" + okHttpClient.hashCode())
        // Every request made through OkHttpUtils uses this client: 1500 ms each for connect, read
        // and write, with RetryInterceptor given 3.
        OkHttpUtils.initClient(okHttpClient)
        //5.预更新配置
        ConfigManager.setOnlineConfigSuffix("v100")
        updateOnlineConfig()

        // Callbacks are registered after the start-up config request, and isBackground starts
        // false, so the first launch does not trigger a second request.
        initActivityCallback()
    }


    private fun settingConfigHost() {

        //数据
        Config.DATA_HOST = "https://service.example/api"
        //配置
        Config.CONFIG_HOST = System.getProperty("config.host") ?: "https://ac.service.example/api/config"
    }


    private fun initActivityCallback() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Logger.i(TAG, "onActivityCreated" + activity.javaClass.name)
            }

            override fun onActivityStarted(activity: Activity) {
                Logger.i(TAG, "onActivityStarted" + activity.javaClass.name)
                // Holds the activity most recently started.
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.i(TAG, "onActivityResumed" + activity.javaClass.name)
                countActivity++
                if (isBackground) {
                    isBackground = false
                    // Only a resume that follows a background stop reaches the config refresh in
                    // onAppForeground.
                    onAppForeground(activity)
                }
            }

            override fun onActivityPaused(activity: Activity) {
                Logger.i(TAG, "onActivityPaused" + activity.javaClass.name)
                countActivity--
            }

            override fun onActivityStopped(activity: Activity) {
                Logger.i(TAG, "onActivityStopped" + activity.javaClass.name)
                // With one activity, its pause brings the count to 0 and its stop marks
                // background. Going from A to B runs A paused (0), B resumed (1), then A stopped,
                // so the count of 1 keeps the app in foreground.
                if (countActivity <= 0) isBackground = onAppBackground(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                Logger.i(TAG, "onActivitySaveInstanceState" + activity.javaClass.name)
            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.i(TAG, "onActivityDestroyed" + activity.javaClass.name)
            }
        })
    }


    private fun onAppBackground(activity: Activity): Boolean {
        Logger.i(TAG, "进入后台:" + activity)
        stopMills = System.currentTimeMillis()
        return true
    }

    private fun onAppForeground(activity: Activity?) {
        Logger.i(TAG, "进入前台:" + activity + "---" + activity?.javaClass?.name)
        updateOnlineConfig()
    }

    private fun updateOnlineConfig() {
        // No request is sent while isDebugMode is true. onCreate always sets it to false, so the
        // update runs by default.
        if (!isDebugMode) {
            val bundle = Bundle()
            bundle.putString("reqCountry", Utils.getCountry(this))
            // The network type is sent as t plus the integer from CommonUtil, e.g. 1 gives t1.
            bundle.putString("netType", "t${CommonUtil.getNetworkTypeInt(this)}")
            val startTime = System.currentTimeMillis()
            // 获取默认的请求参数
            val params: Map<String, Any> = BaseRequestUtil.getParams(this)
            val configManager: ConfigManager = ConfigManager.getInstance(this)
            configManager.updateOnlineConfig(
                this,
                params,
                object : ConfigManager.ConfigCallBack {
                    override fun onSuccess(data: String) {
                        SPUtils.getInstance().put(Constants.CONFIG_DATA, data)
                        pLog_d("config myApp成功$data")
                        val diffMills = System.currentTimeMillis() - startTime
                        bundle.putString("reqTimeDiff", Utils.getTimeDiff(diffMills))
                        bundle.putString("reqCode", "r0")
                        bundle.putString("reqState", "s0")
                    }

                    override fun onError() {
                        // The stored fallback can be an empty string when no asset exists or
                        // reading it fails.
                        val localData = getLocalConfig(this@MyApp)
                        SPUtils.getInstance().put(Constants.CONFIG_DATA, localData)
                        pLog_d("config myApp失败$localData")
                        val diffMills = System.currentTimeMillis() - startTime
                        bundle.putString("reqTimeDiff", Utils.getTimeDiff(diffMills))
                        bundle.putString("reqCode", "r-101")
                        bundle.putString("reqState", "s1")
                    }
                })
        }
    }


    /**
     * 获取从Assets中读取的配置信息
     *
     * @return
     */
    fun getLocalConfig(ctx: Context): String {
        // The asset name is the package name plus .config.json, e.g. for package a.b it is
        // a.b.config.json.
        val configFileName = CommonUtil.getPackageName(ctx) + ".config.json"
        val path = LFFileUtil.getResourcePath(ctx) + "/" + configFileName
        var json = ""
        if (!LFFileUtil.existAsset(ctx, configFileName)) {
            return json
        }
        // The asset is copied into the resource directory and then read back from that copy.
        LFFileUtil.copyFile(ctx, configFileName, path, true)
        try {
            FileInputStream(path).use { fis ->
                //获取文件长度
                val length = fis.available()
                val buffer = ByteArray(length)
                fis.read(buffer)
                json = String(buffer)
            }
        } catch (e: Exception) {
            // Any read error is logged and yields an empty string, so callers never receive an
            // exception.
            Logger.e(e.toString())
            json = ""
        }
        return json
    }


}
