/*
 * The side of a web game that the activity talks to: it sets up the WebView, registers the page's
 * bridge and is told of ad, purchase and comment results.
 */
package com.norvizo.common.base

import android.annotation.SuppressLint
import android.webkit.WebView
import com.bridador.sdk.core.util.sp.SPreference

abstract class BaseWebImpl {
    lateinit var webview: WebView

    // 背景音乐开关
    var bgmAudioSwitch by SPreference(Constants.BGM_AUDIO_SWITCH, true)

    // 音效开关
    var soundEffectSwitch by SPreference(Constants.SOUND_EFFECT_SWITCH, true)

    // 去广告购买状态, kept by the billing side, which this app does not have
    private val removeAdPaid by SPreference(REMOVE_AD, false)

    fun isRemoveAd(): Boolean = removeAdPaid

    @SuppressLint("SetJavaScriptEnabled")
    protected fun webSetting(webview: WebView) {
        this.webview = webview
        webview.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
        }
    }

    abstract fun setWebView(webview: WebView, listener: (Pair<String, String?>) -> Unit)

    abstract fun onAdClickClose(isSuccess: String)

    abstract fun paySuccess()

    abstract fun openWeb(isShowAd: String)

    companion object {
        const val REMOVE_AD = "remove_ad_paid"
    }
}
