/*
 * Holds the shared preference keys, the page URLs and the bridge protocol version used by the
 * activity and web bridge code.
 */
package com.norvizo.common.base

object Constants {
    var H5_URL = ""

    const val H5_URL_GAMES = "file:///android_asset/games/index.html"

    /**
     * 背景音乐开关
     */
    const val BGM_AUDIO_SWITCH = "bgm_sound_switch_key"

    const val JUMP_H5 = "jump_h5"

    const val FOREGROUND_APP = "foreground_app"

    /**
     * 音效开关
     */
    const val SOUND_EFFECT_SWITCH = "sound_effect_switch_key"

    const val CONFIG_DATA = "config_data"

    /**
     * Appended to the WebView user agent, and checked against the version field of every JS
     * request.
     */
    const val JS_VERSION = 100
}
