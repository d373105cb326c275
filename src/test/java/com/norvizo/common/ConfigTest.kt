package com.norvizo.common

import com.bridador.sdk.core.appconfig.Config
import com.bridador.sdk.core.appconfig.ConfigManager
import com.bridador.sdk.core.util.BaseRequestUtil
import com.bridador.sdk.core.util.file.LFFileUtil
import com.blankj.utilcode.util.SPUtils
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

class ConfigTest : AppTest() {
    private val manager get() = ConfigManager.getInstance(app)
    private val answers = mutableListOf<String?>()
    private val callback = object : ConfigManager.ConfigCallBack {
        override fun onSuccess(content: String) {
            answers += content
        }

        override fun onError() {
            answers += null
        }
    }

    private fun saved(name: String = PKG) = File(LFFileUtil.getResourcePath(app), "$name.config.json").readText()

    private fun openGate() = looper.idleFor(Duration.ofMinutes(5))

    @Test
    fun appStartStoresTheServedConfig() {
        waitFor { configData().isNotEmpty() }
        assertEquals(SERVED, configData())
        assertEquals(SERVED, saved())
        assertEquals("server", manager.getConfigParams("source"))
        assertEquals("1", manager.adConfig.getString("banner"))
        assertNull(manager.payConfig)
    }

    @Test
    fun updatesAreGatedForFiveMinutes() {
        waitFor { configData().isNotEmpty() }
        manager.updateOnlineConfig(app, "/gate", callback)
        Thread.sleep(300)
        looper.idle()
        assertEquals(0, answers.size)
        openGate()
        manager.updateOnlineConfig(app, "/gate", callback)
        waitFor { answers.size == 1 }
    }

    @Test
    fun returnFromBackgroundUpdatesTheConfig() {
        val controller = launch()
        waitFor { configData().isNotEmpty() }
        SPUtils.getInstance().put("config_data", "")
        controller.pause().stop()
        openGate()
        controller.restart().resume()
        waitFor { configData() == SERVED }
    }

    @Test
    fun overloadsRequestTheirUrlsAndSaveTheirFiles() {
        waitFor { configData().isNotEmpty() }
        Env.serve("kids.json", """{"ad":{},"fea":{"source":"kids"}}""")
        openGate()
        manager.updateOnlineConfig(app, "/kids", callback)
        waitFor { answers == listOf("""{"ad":{},"fea":{"source":"kids"}}""") }
        val body = """{"ad":{},"fea":{"source":"suffix"}}"""
        Env.serve("$PKG.v2/$PKG.v2.config.json", body)
        openGate()
        manager.updateOnlineConfig(app, BaseRequestUtil.getParams(app), "v2", callback)
        waitFor { answers.size == 2 }
        assertEquals(body, answers[1])
        assertEquals(body, saved("$PKG.v2"))
        assertEquals("suffix", manager.getConfigParams("source"))
    }

    @Test
    fun bodiesWithoutBothSectionsReachTheCallerButAreNotKept() {
        waitFor { configData().isNotEmpty() }
        Env.serve("bad.json", "not json")
        Env.serve("nofea.json", """{"ad":{}}""")
        listOf("/bad", "/nofea").forEachIndexed { i, suffix ->
            openGate()
            manager.updateOnlineConfig(app, suffix, callback)
            waitFor { answers.size == i + 1 }
        }
        assertEquals(listOf("not json", """{"ad":{}}"""), answers)
        assertEquals(SERVED, saved())
        assertEquals("server", manager.getConfigParams("source"))
    }
}

/** The server answers 404 at app start; later the server is not running at all. */
class OfflineConfigTest : AppTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAtMissingPath() {
            System.setProperty("config.host", Env.host + "/missing")
        }
    }

    @Test
    fun failuresKeepTheBundledConfig() {
        waitFor { configData().isNotEmpty() }
        assertEquals(asset(), configData())
        assertEquals("asset", ConfigManager.getInstance(app).getConfigParams("source"))
        Config.CONFIG_HOST = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        looper.idleFor(Duration.ofMinutes(5))
        SPUtils.getInstance().put("config_data", "")
        val activity = launch().get()
        assertEquals(asset(), call(activity, "invokeGameConfig").getJSONObject("result").getString("config"))
        waitFor { configData() == asset() }
        assertEquals("asset", ConfigManager.getInstance(app).getConfigParams("source"))
    }
}
