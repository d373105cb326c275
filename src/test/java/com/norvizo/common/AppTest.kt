package com.norvizo.common

import android.os.Looper.getMainLooper
import com.bridador.sdk.core.appconfig.ConfigManager
import com.blankj.utilcode.util.SPUtils
import com.norvizo.common.activity.MainActivity
import com.norvizo.common.impl.CocosWebImpl
import com.zhy.http.okhttp.OkHttpUtils
import configserver.ConfigServer
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

const val PKG = "com.norvizo.common"
const val SERVED = """{"ad":{"banner":"1"},"fea":{"source":"server"}}"""

/** The config server stand-in, serving SERVED at the app's config path, unless -Dconfig.host names another. */
object Env {
    val root: File = Files.createTempDirectory("config").toFile()
    val host: String = System.getProperty("config.host")
        ?: "http://127.0.0.1:" + ConfigServer.start(root, 0).address.port

    init {
        serve("$PKG/$PKG.config.json", SERVED)
    }

    fun serve(path: String, body: String) = File(root, path).apply { parentFile.mkdirs() }.writeText(body)
}

/** The app starts from its manifest before each test, posting its config request to Env.host. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAtServer() {
            System.setProperty("config.host", Env.host)
        }
    }

    val app get() = RuntimeEnvironment.getApplication() as MyApp
    val looper get() = shadowOf(getMainLooper())

    /** Lets this test's requests answer, and drops ConfigManager's one instance, so the next app starts anew. */
    @After
    fun finishRequests() {
        waitFor { OkHttpUtils.getInstance().okHttpClient.dispatcher.runningCallsCount() == 0 }
        looper.idle()
        ConfigManager::class.java.getDeclaredField("cfgInstance").apply { isAccessible = true }.set(null, null)
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            looper.idle()
        }
    }

    fun configData(): String = SPUtils.getInstance().getString("config_data")

    fun asset() = app.assets.open("$PKG.config.json").reader().readText()

    fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Calls the page's bridge as its JavaScript would. */
    fun send(activity: MainActivity, handler: String, data: String = "{}", id: String = "7", version: Int = 100) {
        (shadowOf(activity.binding.webview).getJavascriptInterface("nativeAndroid") as CocosWebImpl.JSBridge)
            .callNative(handler, """{"version":$version,"data":$data}""", id)
        looper.idle()
    }

    /** Calls the bridge and parses the answer the WebView was given last. */
    fun call(activity: MainActivity, handler: String, data: String = "{}", id: String = "7", version: Int = 100): JSONObject {
        send(activity, handler, data, id, version)
        return answer(shadowOf(activity.binding.webview).lastLoadedUrl, id)
    }

    private fun answer(url: String, id: String): JSONObject {
        val literal = """'((?:[^'\\\n\r]|\\.)*)'"""
        val call = Regex("javascript:androidCallJS\\($literal,$literal\\)").matchEntire(url)!!
        check(unescape(call.groupValues[2]) == id)
        return JSONObject(unescape(call.groupValues[1]))
    }

    private fun unescape(js: String) = Regex("""\\(u[0-9a-f]{4}|.)""").replace(js) {
        val c = it.groupValues[1]
        when {
            c.length == 5 -> c.substring(1).toInt(16).toChar().toString()
            c == "n" -> "\n"
            c == "r" -> "\r"
            else -> c
        }
    }
}
