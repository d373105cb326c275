package com.norvizo.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.util.Base64
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.norvizo.common.activity.MainActivity
import com.norvizo.common.base.BaseWebImpl
import com.norvizo.common.base.Constants
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

class BridgeTest : AppTest() {
    private fun result(activity: MainActivity, handler: String, data: String = "{}") =
        call(activity, handler, data).getJSONObject("result")

    @Test
    fun wrongVersionAndUnknownHandlerAreRefused() {
        val activity = launch().get()
        val refused = call(activity, "tongjiTa", version = 99)
        assertEquals(1001, refused.getInt("errorCode"))
        assertEquals("invalid version code", refused.getString("errorMessage"))
        assertEquals(1002, call(activity, "noSuchHandler").getInt("errorCode"))
    }

    @Test
    fun runtimeInfoTellsAppUserAndSwitches() {
        app.getSharedPreferences(PKG, 0).edit().putBoolean(Constants.BGM_AUDIO_SWITCH, false).commit()
        val info = result(launch().get(), "getRuntimeInfo", """{"metrics":["app","user","extra"]}""")
        assertEquals(PKG, info.getJSONObject("app").getString("srcApp"))
        assertEquals(0, info.getJSONObject("user").length())
        assertEquals("1", info.getJSONObject("extraInfo").getString("bgm_switch"))
        assertEquals("0", info.getJSONObject("extraInfo").getString("sound_switch"))
    }

    @Test
    fun gameConfigAnswersTheCachedConfig() {
        val activity = launch().get()
        waitFor { configData().isNotEmpty() }
        assertEquals(SERVED, result(activity, "invokeGameConfig").getString("config"))
    }

    @Test
    fun loadingWindowAndStatistics() {
        val activity = launch().get()
        send(activity, "hideNativeLoading")
        looper.idleFor(Duration.ofMillis(400))
        assertEquals(View.GONE, activity.binding.splashLoading.visibility)
        assertEquals(0, call(activity, "tongjiTa").getInt("errorCode"))
        call(activity, "closeWindow")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun commentAnswersFail() {
        assertEquals("fail", result(launch().get(), "openWeb", """{"clickType":"1"}""").getString("comment"))
    }

    @Test
    fun adsGoToTheActivityUnlessRemoved() {
        val activity = launch().get()
        send(activity, "invokeBlhAd", """{"adType":"interaction","itemId":"item9"}""")
        assertEquals(Constants.H5_URL, shadowOf(activity.binding.webview).lastLoadedUrl)
        val itemId = MainActivity::class.java.getDeclaredField("itemId").apply { isAccessible = true }
        assertEquals("item9", itemId.get(activity))
        assertEquals(1002, call(activity, "invokeBlhAd", """{"adType":"splash"}""").getInt("errorCode"))
        app.getSharedPreferences(PKG, 0).edit().putBoolean(BaseWebImpl.REMOVE_AD, true).commit()
        assertEquals("fail", result(activity, "invokeBlhAd", """{"adType":"reward"}""").getString("show"))
    }

    @Test
    fun noAdsWithoutDialogAnswersPaid() {
        assertTrue(result(launch().get(), "invokeNoAd", """{"isShow":false}""").getBoolean("isPay"))
    }

    @Test
    fun screenshotIsSavedOnWhite() {
        val activity = launch().get()
        val image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        image.setPixel(0, 0, Color.RED)
        image.setPixel(1, 0, Color.TRANSPARENT)
        val png = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
        assertEquals(0, call(activity, "saveScreenshot", """{"dataUrl":"$dataUrl"}""").getInt("errorCode"))
        val saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        val pixels = BitmapFactory.decodeFile(saved.path)
        assertEquals(Color.RED, pixels.getPixel(0, 0))
        assertEquals(Color.WHITE, pixels.getPixel(1, 0))
        assertEquals(listOf(saved.path), ShadowMediaScannerConnection.getSavedPaths().toList())
        assertEquals(app.getString(R.string.image_success), ShadowToast.getTextOfLatestToast())
        assertEquals(0, call(activity, "saveScreenshot", """{"dataUrl":""}""").getInt("errorCode"))
        assertEquals(app.getString(R.string.image_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun answersAreEscapedForTheJsUrl() {
        val activity = launch().get()
        waitFor { configData().isNotEmpty() }
        val tricky = "it's \"quoted\" \\ back\nnext\u2028line"
        SPUtils.getInstance().put("config_data", tricky)
        assertEquals(tricky, call(activity, "invokeGameConfig", id = "a'b\\c\n").getJSONObject("result").getString("config"))
    }
}
