/*
 * Answers the JS bridge's requests to the page loaded in the WebView.
 */
package com.norvizo.common.web

import android.webkit.WebView

interface JsMsgHandler {
    fun callbackJs(webView: WebView, jsErrorCode: JsErrorCode, requestId: String, map: MutableMap<String, Any?>)

    fun tongjiTa(webView: WebView, requestId: String, jsMsgBean: JsMsgBean)

    fun closeWindow(webView: WebView, requestId: String)

    fun getRuntimeInfo(
        webView: WebView,
        jsMsgBean: JsMsgBean,
        bgmAudioSwitch: Boolean,
        soundEffectSwitch: Boolean,
        requestId: String
    )

    fun invokeBlhAd(webView: WebView, adType: String?, requestId: String?, isSuccess: String?)

    fun invokeNoAd(webView: WebView, requestId: String?, isPay: Boolean?)

    fun invokePhotoCall(webView: WebView, requestId: String, isSuccess: Boolean)

    fun openWeb(webView: WebView, requestId: String?, isShowAd: String?)

    fun invokeGameAdConfig(webView: WebView, requestId: String, jsMsgBean: JsMsgBean)
}
