/*
 * Wraps another JsMsgHandler and forwards each overridden call, with the same arguments, to that
 * wrapped instance, adding no logic of its own.
 */
package com.norvizo.common.impl

import android.webkit.WebView
import com.norvizo.common.web.JsErrorCode
import com.norvizo.common.web.JsMsgBean
import com.norvizo.common.web.JsMsgHandler

/**
 * The wrapped handler is fixed at construction; nothing here changes arguments, catches errors or
 * adds results, so behaviour and any exception come straight from that handler.
 */
class DelegateJsMsgHandler(private val jsMsgHandler: JsMsgHandler):JsMsgHandler {
    override fun callbackJs(
        webView: WebView,
        jsErrorCode: JsErrorCode,
        requestId: String,
        map: MutableMap<String, Any?>
    ) {
        // When the wrapped handler's methods call callbackJs internally, they use their own
        // version and not this one, so changing this method does not alter those replies.
        jsMsgHandler.callbackJs(webView, jsErrorCode, requestId, map)
    }

    override fun tongjiTa(webView: WebView, requestId: String, jsMsgBean: JsMsgBean) {
        jsMsgHandler.tongjiTa(webView, requestId, jsMsgBean)
    }

    override fun closeWindow(webView: WebView, requestId: String) {
        jsMsgHandler.closeWindow(webView, requestId)
    }

    override fun getRuntimeInfo(
        webView: WebView,
        jsMsgBean: JsMsgBean,
        bgmAudioSwitch: Boolean,
        soundEffectSwitch: Boolean,
        requestId: String
    ) {
        jsMsgHandler.getRuntimeInfo(webView, jsMsgBean, bgmAudioSwitch, soundEffectSwitch, requestId)
    }

    override fun invokeBlhAd(
        webView: WebView,
        adType: String?,
        requestId: String?,
        isSuccess: String?
    ) {
        // Nullable arguments pass through as null; any defaulting, such as turning a null request
        // id into an empty string, is left to the wrapped handler.
        jsMsgHandler.invokeBlhAd(webView, adType, requestId, isSuccess)
    }

    override fun invokeNoAd(webView: WebView, requestId: String?, isPay: Boolean?) {
        jsMsgHandler.invokeNoAd(webView, requestId, isPay)
    }

    override fun invokePhotoCall(webView: WebView, requestId: String, isSuccess: Boolean) {
        jsMsgHandler.invokePhotoCall(webView, requestId, isSuccess)
    }

    override fun openWeb(webView: WebView, requestId: String?, isShowAd: String?) {
        jsMsgHandler.openWeb(webView, requestId, isShowAd)
    }

    override fun invokeGameAdConfig(webView: WebView, requestId: String, jsMsgBean: JsMsgBean) {
        jsMsgHandler.invokeGameAdConfig(webView, requestId, jsMsgBean)
    }


}
