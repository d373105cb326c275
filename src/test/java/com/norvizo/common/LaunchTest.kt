package com.norvizo.common

import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android would and prints what it did; README's start command runs this. */
class LaunchTest : AppTest() {

    @Test
    fun launchesTheGame() {
        val activity = launch().get()
        val web = activity.binding.webview
        assertEquals("file:///android_asset/games/index.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.userAgentString.endsWith("/UbestKid100"))
        assertNotNull(shadowOf(web).getJavascriptInterface("nativeAndroid"))
        assertEquals(View.VISIBLE, activity.binding.splashLoading.visibility)
        looper.idleFor(Duration.ofMillis(5400))
        assertEquals(View.GONE, activity.binding.splashLoading.visibility)
        waitFor { configData().isNotEmpty() }
        println("WebView loaded: ${shadowOf(web).lastLoadedUrl}")
        println("config_data: ${configData()}")
    }

    @Test
    fun resumeKeepsForegroundFlagForH5AndDestroyEmptiesTheWebView() {
        val controller = launch()
        val prefs = app.getSharedPreferences("share_data", 0)
        prefs.edit().putBoolean("foreground_app", true).putBoolean("jump_h5", true).commit()
        controller.pause().resume()
        assertTrue(prefs.getBoolean("foreground_app", false))
        prefs.edit().putBoolean("jump_h5", false).commit()
        controller.pause().resume()
        assertFalse(prefs.getBoolean("foreground_app", true))
        val web = controller.get().binding.webview
        controller.pause().stop().destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
        assertEquals(0, controller.get().binding.root.childCount)
    }
}
