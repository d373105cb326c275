/*
 * Answers calls from a web page's JavaScript bridge by building a result map for each request and
 * sending it back through callbackJs. callbackJs wraps the map with an error code and message,
 * serializes it with Gson, escapes it and runs androidCallJS in the WebView with the request id;
 * every handler here replies with SUCCESS. invokeGameAdConfig shares the stored config string in
 * SPUtils with the online config refresh it starts: when nothing is stored it answers with the
 * bundled asset config and starts a refresh whose result is stored for later calls.
 */
package com.norvizo.common.impl

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import com.bridador.sdk.core.appconfig.ConfigManager
import com.bridador.sdk.core.util.BaseRequestUtil
import com.bridador.sdk.core.util.CommonUtil
import com.bridador.sdk.core.util.file.LFFileUtil
import com.bridador.sdk.core.util.log.Logger
import com.blankj.utilcode.util.SPUtils
import com.norvizo.common.MyApp
import com.norvizo.common.base.Constants
import com.norvizo.common.utils.Utils
import com.norvizo.common.utils.pLog_d
import com.norvizo.common.web.JsErrorCode
import com.norvizo.common.web.JsMsgBean
import com.norvizo.common.web.JsMsgHandler
import com.google.gson.Gson
import java.io.FileInputStream
import java.util.HashMap
import java.util.LinkedHashMap

class JsMsgImpl : JsMsgHandler {
    private val TAG = "JsMsgImpl"

    override fun getRuntimeInfo(
        webView: WebView,
        jsMsgBean: JsMsgBean,
        bgmAudioSwitch: Boolean,
        soundEffectSwitch: Boolean,
        requestId: String
    ) {
        // A LinkedHashMap keeps keys in the order the page listed its metrics, so the JSON result
        // follows that order.
        val map: MutableMap<String, Any?> = LinkedHashMap()
        // If data or metrics is null, or a metric is unknown, nothing is added and the page still
        // gets SUCCESS with an empty result; a repeated metric just overwrites its key.
        jsMsgBean.data?.let { data ->
            data.metrics?.forEach {
                // The extra metric is returned under key extraInfo, while app and user keep the
                // metric name as key; e.g. metrics [app, extra] gives result {app:{...},
                // extraInfo:{bgm_switch, sound_switch}}.
                when (it) {
                    "app" -> map[it] = getAppInfo(webView)
                    "user" -> map[it] = getUserInfo()
                    "extra" -> map["extraInfo"] = getExtraInfo(bgmAudioSwitch, soundEffectSwitch)
                }
            }
        }
        callbackJs(webView, JsErrorCode.SUCCESS, requestId, map)
    }

    override fun tongjiTa(webView: WebView, requestId: String, jsMsgBean: JsMsgBean) {
        // The request content is not read; the page only gets an empty SUCCESS reply so its
        // pending callback for requestId completes.
        callbackJs(webView, JsErrorCode.SUCCESS, requestId, LinkedHashMap())
    }

    override fun closeWindow(webView: WebView, requestId: String) {
        callbackJs(webView, JsErrorCode.SUCCESS, requestId, LinkedHashMap())
    }

    override fun invokeBlhAd(
        webView: WebView,
        adType: String?,
        requestId: String?,
        isSuccess: String?
    ) {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        map["adType"] = adType
        map["show"] = isSuccess
        // A null requestId is sent as an empty string, since callbackJs needs a non-null id.
        callbackJs(webView, JsErrorCode.SUCCESS, requestId ?: "", map)
    }

    override fun invokeNoAd(webView: WebView, requestId: String?, isPay: Boolean?) {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        map["isPay"] = isPay
        callbackJs(webView, JsErrorCode.SUCCESS, requestId ?: "", map)
    }

    override fun openWeb(webView: WebView, requestId: String?, isShowAd: String?) {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        // The isShowAd value goes back to the page under key comment.
        map["comment"] = isShowAd
        callbackJs(webView, JsErrorCode.SUCCESS, requestId ?: "", map)
    }

    override fun invokePhotoCall(webView: WebView, requestId: String, isSuccess: Boolean) {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        // isSuccess is not placed in the reply; the page gets an empty result either way.
        callbackJs(webView, JsErrorCode.SUCCESS, requestId, map)
    }

    override fun invokeGameAdConfig(webView: WebView, requestId: String, jsMsgBean: JsMsgBean) {
        // Reads the config last stored by the refresh callbacks below; null or empty means no
        // stored config exists yet.
        val data = SPUtils.getInstance().getString(Constants.CONFIG_DATA)
        val map: MutableMap<String, Any?> = LinkedHashMap()
        if (!data.isNullOrEmpty()) {
            pLog_d("config sp有值")
            map["config"] = data
            callbackJs(webView, JsErrorCode.SUCCESS, requestId, map)
        } else {
            // The page gets the bundled asset config at once, before the online refresh starts, so
            // this reply never waits on the network.
            map["config"] = getLocalConfig(webView.context)
            callbackJs(webView, JsErrorCode.SUCCESS, requestId, map)
            // The online refresh runs only outside debug mode, so in debug mode the stored config
            // stays unset and each call falls back to the asset.
            if (MyApp.isDebugMode.not()) {
                val adDebugBundle = Bundle()
                adDebugBundle.run {
                    putString("reqCountry", Utils.getCountry(webView.context))
                    putString("netType", "t${CommonUtil.getNetworkTypeInt(webView.context)}")
                    // startTime is captured before the request so reqTimeDiff measures the whole
                    // round trip.
                    val startTime = System.currentTimeMillis()
                    ConfigManager.getInstance(webView.context)
                        .updateOnlineConfig(
                            webView.context, BaseRequestUtil.getParams(
                                webView.context
                            ),
                            object : ConfigManager.ConfigCallBack {
                                override fun onError() {
                                    // On error the asset config is stored instead; if it is
                                    // non-empty, later calls take the stored branch, while an
                                    // empty one means the refresh is started again next time.
                                    SPUtils.getInstance().put(
                                        Constants.CONFIG_DATA,
                                        getLocalConfig(webView.context)
                                    )
                                    putString(
                                        "reqTimeDiff",
                                        Utils.getTimeDiff(System.currentTimeMillis() - startTime)
                                    )
                                    putString("reqCode", "r-101")
                                    putString("reqState", "s1")
                                }

                                override fun onSuccess(data: String) {
                                    // The online result replaces the stored config and is served
                                    // on later calls; the current call has already answered with
                                    // the asset config.
                                    SPUtils.getInstance().put(Constants.CONFIG_DATA, data)
                                    putString(
                                        "reqTimeDiff",
                                        Utils.getTimeDiff(System.currentTimeMillis() - startTime)
                                    )
                                    putString("reqCode", "r0")
                                    putString("reqState", "s0")
                                }

                            })
                }


            }
        }
    }

    override fun callbackJs(
        webView: WebView,
        jsErrorCode: JsErrorCode,
        requestId: String,
        map: MutableMap<String, Any?>
    ) {
        // The output has the shape {errorCode, errorMessage, result}, with the handler's map
        // nested as the result object.
        val output = HashMap<String, Any?>()
        output["errorCode"] = jsErrorCode.code
        output["errorMessage"] = jsErrorCode.msg
        output["result"] = map
        val outputStr: String = Gson().toJson(output)
        Logger.i(TAG, "callbackJs: $outputStr")
        // loadUrl with a javascript: URL runs the snippet in the page currently loaded in this
        // WebView.
        webView.loadUrl(buildResponseJs(requestId, outputStr))
    }

    private fun getAppInfo(webView: WebView): Map<String, Any?> {
        // The app metric reuses the same request parameters that are sent with the online config
        // request.
        return BaseRequestUtil.getParams(webView.context)
    }

    private fun getUserInfo(): Map<String, Any?> {
        // The user metric always yields an empty object.
        return LinkedHashMap()
    }

    private fun getExtraInfo(
        bgmAudioSwitch: Boolean,
        soundEffectSwitch: Boolean
    ): Map<String, Any?> {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        // The switch flags are inverted: true becomes "0" and false becomes "1".
        map["bgm_switch"] = if (bgmAudioSwitch) "0" else "1" // bgm_switch : 0-bgm开 1-bgm关
        map["sound_switch"] = if (soundEffectSwitch) "0" else "1" // sound_switch : 0-音效开, 1-音效关
        return map
    }

    private fun buildResponseJs(requestId: String, outputStr: String): String {
        // Both strings sit inside single-quoted JS literals, so each is escaped first; e.g.
        // requestId a'b becomes a\'b, keeping androidCallJS('...','a\'b') well formed.
        val result =
            "javascript:androidCallJS('" + escapeJsString(outputStr) + "','" +
                    escapeJsString(requestId) + "')"
        Logger.i(TAG, "buildResponseJs: " + result)
        return result
    }

    private fun escapeJsString(value: String): String {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // escaped again; U+2028 and U+2029 are escaped because they act as line terminators inside
        // a JS string literal.
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u000c", "\\u000c")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
    }

    /**
     * 获取本地config.json
     */
    fun getLocalConfig(ctx: Context): String {
        //   /assets/<packageName>.config.json
        var configPathName = CommonUtil.getPackageName(ctx) + ".config.json"
        //   <resourcePath>/<packageName>.config.json
        var onlineConfigPathName: String? = LFFileUtil.getResourcePath(ctx)
        // The copy target is the asset's file name placed under the resource path.
        onlineConfigPathName += "/$configPathName"
        var data: String = ""
        // If the asset is missing, the result is an empty string, which makes invokeGameAdConfig
        // send an empty config.
        if (LFFileUtil.existAsset(ctx, configPathName)) {
            // The asset is copied out with overwrite set to true, then read back from that copied
            // file rather than from assets.
            LFFileUtil.copyFile(ctx, configPathName, onlineConfigPathName, true)
            try {
                FileInputStream(onlineConfigPathName).use { `in` ->
                    val length = `in`.available()
                    val buffer = ByteArray(length)
                    `in`.read(buffer)
                    data = String(buffer)
                }
            } catch (e: Exception) {
                // Read errors are logged and whatever data holds, normally the empty string, is
                // returned.
                Logger.e(e.toString())
            }
        }
        return data
    }


}
