/*
 * Connects a WebView-hosted page to native code. setWebView configures the view, tags the user
 * agent with the bridge version, registers JSBridge under the name "nativeAndroid" and loads
 * Constants.H5_URL. The page calls callNative with a handler name, a JSON message and a request
 * id. After a version check, the call either gets a reply through DelegateJsMsgHandler or is
 * forwarded to the listener as a (key, value) event. Results from native UI come back through the
 * override methods, which reply using the request id and ad type stored by earlier calls.
 */
package com.norvizo.common.impl

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.bridador.sdk.core.util.log.Logger
import com.norvizo.common.base.BaseWebImpl
import com.norvizo.common.base.Constants
import com.norvizo.common.utils.ImageUtils
import com.norvizo.common.utils.pLog_e
import com.norvizo.common.web.JsErrorCode
import com.norvizo.common.web.JsMsgBean
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CocosWebImpl : BaseWebImpl() {

    private val TAG = "CocosWebImpl"

    // cocos 全屏广告扩展字段
    private var request_id: String? = null
    /**
     * ad_type and request_BLH_AD hold the type and id of the last invokeBlhAd that passed the
     * isRemoveAd check; onAdClickClose reads them.
     */
    private var ad_type: String? = null
    private var request_BLH_AD: String? = null
    /**
     * A new instance is created on each callNative. The override callbacks use it, so they need at
     * least one earlier callNative, or the lateinit access throws.
     */
    private lateinit var jsMsgDel: DelegateJsMsgHandler

    override fun setWebView(webview: WebView, listener: (Pair<String, String?>) -> Unit) {
        webSetting(webview)
        webview.settings.apply {
            // With JS_VERSION 100 the agent ends in "/UbestKid100".
            userAgentString = "${userAgentString}/UbestKid${Constants.JS_VERSION}"
        }

        // The switch values are copied as Booleans when the bridge is built, so later changes to
        // the preferences are not seen until setWebView runs again.
        webview.addJavascriptInterface(
            JSBridge(
                webview,
                bgmAudioSwitch,
                soundEffectSwitch,
                listener,
            ),
            "nativeAndroid"
        )
        webview.loadUrl(Constants.H5_URL)
    }

    /**
     * Replies to the most recent accepted ad request, passing isSuccess through unchanged.
     */
    override fun onAdClickClose(isSuccess: String) {
        jsMsgDel.invokeBlhAd(webview, ad_type, request_BLH_AD, isSuccess)
    }

    /**
     * Always reports success, for whichever request id was stored last.
     */
    override fun paySuccess() {
        jsMsgDel.invokeNoAd(webview, request_id, true)
    }

    override fun openWeb(isShowAd: String) {
        jsMsgDel.openWeb(webview, request_id, isShowAd)
    }

    inner class JSBridge(
        val webview: WebView,
        private val bgmAudioSwitch: Boolean,
        private val soundEffectSwitch: Boolean,
        private val listener: (Pair<String, String?>) -> Unit
    ) {

        /**
         * JavaScript interface methods run on a WebView background thread, not the UI thread,
         * which is why the handlers below are moved to Dispatchers.Main.
         */
        @JavascriptInterface
        fun callNative(handlerName: String, requestMsg: String, requestId: String) {
            Logger.i(TAG, "callNative: $handlerName---$requestMsg--$requestId")
            jsMsgDel = DelegateJsMsgHandler(JsMsgImpl())
            val reqBean = Gson().fromJson(requestMsg, JsMsgBean::class.java)
            val data = reqBean.data

            // This check runs on the calling thread before the coroutine. For example, a request
            // with version 99 against 100 gets INVALID_VERSION_CODE, no handler runs, and
            // request_id is left as it was.
            if (Constants.JS_VERSION != reqBean.version) {
                // 版本校验 不通过
                jsMsgDel.callbackJs(webview, JsErrorCode.INVALID_VERSION_CODE, requestId, mutableMapOf())
                return
            }

            //通过CoroutineScope切换到主线程
            CoroutineScope(Dispatchers.Main).launch {
                // This is set for every handler, so paySuccess and openWeb answer whichever
                // request arrived last, not only invokeNoAd.
                request_id = requestId

                // Each branch either replies at once through jsMsgDel with requestId, or emits an
                // event to the listener; a later reply, if any, comes through the override
                // methods.
                when (handlerName) {
                    "getRuntimeInfo" -> {
                        jsMsgDel.getRuntimeInfo(webview, reqBean, bgmAudioSwitch, soundEffectSwitch, requestId)
                    }

                    "tongjiTa" -> {
                        jsMsgDel.tongjiTa(webview, requestId, reqBean)
                    }

                    "openWeb" -> {
                        // A null data or clickType becomes "", which matches no branch. For that,
                        // for "5" and for unknown values, nothing is emitted and no reply is sent.
                        when (data?.clickType ?: "") {
                            "1" -> {
                                // 打开评论区
                                listener.invoke(Pair("show_comment", ""))
                            }

                            "2" -> {
                                //通知开启h5引导
                                listener.invoke(Pair("showH5Guide", ""))
                            }

                            "3" -> {
                                //icon_gdpr 隐私
                                listener.invoke(Pair("showGdpr", ""))

                            }

                            "5" -> {
                            }

                        }
                    }

                    "closeWindow" -> {
                        listener.invoke(Pair("exit_game", ""))
                    }

                    "hideNativeLoading" -> {
                        listener.invoke(Pair("hideNativeLoading", ""))
                    }

                    "invokeGameConfig" -> {
                        jsMsgDel.invokeGameAdConfig(webview, requestId, reqBean)
                    }

                    "language" -> {
                        listener.invoke(Pair("language", data?.language))

                    }

                    "invokeBlhAd" -> {
                        // When ads are removed, the reply is "fail" at once and the stored ad
                        // fields keep their earlier values.
                        if (isRemoveAd()) {
                            jsMsgDel.invokeBlhAd(webview, data?.adType, requestId, "fail")
                            return@launch
                        }

                        // These are stored before the type is checked, so an unknown type still
                        // overwrites them before it gets INVALID_HANDLER_NAME.
                        ad_type = data?.adType
                        request_BLH_AD = requestId

                        // A null data or adType falls to else. In the matched branches data is
                        // known to be non-null, so no safe call is needed.
                        when (data?.adType) {
                            "interaction" -> {
                                listener.invoke(Pair("show_interaction", data.itemId))
                            }

                            "reward" -> {
                                listener.invoke(Pair("show_reward", data.itemId))

                            }

                            "banner" -> {
                                // An adOperate other than "show" or "hide" emits nothing and sends
                                // no reply.
                                when (data.adOperate) {
                                    "show" -> {
                                        listener.invoke(Pair("show_banner", ""))
                                    }

                                    "hide" -> {
                                        listener.invoke(Pair("hide_banner", ""))
                                    }
                                }
                            }

                            else -> {
                                jsMsgDel.callbackJs(webview, JsErrorCode.INVALID_HANDLER_NAME, requestId, mutableMapOf())
                            }
                        }
                    }

                    "invokeNoAd" -> { // 无广告购买接口
                        request_id = requestId
                        // When isShow is true, the outcome arrives later through paySuccess;
                        // otherwise success is reported at once.
                        if (data?.isShow == true) {
                            listener.invoke(Pair("show_pay_dialog", ""))
                        } else {
                            jsMsgDel.invokeNoAd(webview, requestId, true)
                        }
                    }

                    "saveScreenshot" -> {
                        pLog_e("save")

                        // The result returned by saveBase64StringToGallery is passed straight to
                        // invokePhotoCall as the reply.
                        val isSaved =
                            ImageUtils.saveBase64StringToGallery(webview.context, data?.dataUrl)
                        jsMsgDel.invokePhotoCall(webview, requestId, isSaved)
                    }

                    else -> {
                        // An unknown handler name gets INVALID_HANDLER_NAME with an empty payload
                        // map.
                        jsMsgDel.callbackJs(webview, JsErrorCode.INVALID_HANDLER_NAME, requestId, mutableMapOf())
                    }
                }
            }
        }
    }

}
