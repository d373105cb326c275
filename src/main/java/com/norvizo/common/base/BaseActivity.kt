/*
 * Base activity that, in onCreate, sets screen scaling and immersive full-screen flags before
 * super.onCreate. It then inflates the view binding by reflection from the subclass's type
 * argument and runs the initView and initData hooks in that order. The immersive flags are applied
 * again on every resume, and HttpUtil.cancel runs for the activity when it is destroyed. It also
 * exposes two preference-backed sound switches and helpers to open an activity with a fade
 * transition or a URL.
 */
package com.norvizo.common.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.bridador.sdk.core.util.http.HttpUtil
import com.bridador.sdk.core.util.sp.SPreference
import com.norvizo.common.R
import com.norvizo.common.screen.ScreenAdapter
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VB : ViewBinding>(
    private var isPlayBGM: Boolean = true
) : AppCompatActivity() {
    // 背景音乐开关
    var bgmAudioSwitch by SPreference(Constants.BGM_AUDIO_SWITCH, true)

    // 音效开关
    var soundEffectSwitch by SPreference(Constants.SOUND_EFFECT_SWITCH, true)
    // 泛型绑定
    lateinit var binding: VB

    /**
     * Because initView and initData run after createViewBind, overrides of them can use binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 1、设置屏幕适配，在super.onCreate()前调用
        setScreenAdapter()
        // 2、沉侵式状态栏
        setUpImmersionBar()
        // 3、调用父类onCreate
        super.onCreate(savedInstanceState)
        // 4、泛型需要在setContentView前绑定
        createViewBind()
        // 5、初始化View
        initView()
        // 6、初始化Data
        initData()

    }

    // 使用反射，动态实例化泛型。
    @Suppress("UNCHECKED_CAST")
    private fun createViewBind() {
        // Reads the type argument of the direct superclass. For example, class MainActivity :
        // BaseActivity<ActivityMainBinding>() resolves to ActivityMainBinding and calls its static
        // inflate(LayoutInflater), which is why invoke gets a null receiver. If the superclass is
        // not parameterized, binding stays unset, setContentView is skipped, and any read of
        // binding throws UninitializedPropertyAccessException.
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            val clazz = type.actualTypeArguments[0] as Class<VB>
            val method = clazz.getMethod("inflate", LayoutInflater::class.java)
            binding = method.invoke(null, layoutInflater) as VB
            setContentView(binding.root)
        }
    }

    open fun initView() {}


    open fun initData() {
    }

    fun setUpImmersionBar() {
        // These flags hide the status and navigation bars. With IMMERSIVE_STICKY a swipe shows the
        // bars only briefly before they hide again.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }


    /**
     * 跳转页面
     */
    fun openActivity(
        clazz: Class<out Activity>,
        bundle: Bundle? = null,
        enterAnim: Int = R.anim.activity_alpha_in,
        outAnim: Int = R.anim.activity_alpha_out
    ) {
        try {
            val intent = Intent(this, clazz)
            bundle?.let {
                intent.putExtras(it)
            }
            startActivity(intent)
            // overridePendingTransition is called right after startActivity so the given
            // animations apply to this transition.
            overridePendingTransition(enterAnim, outAnim)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置屏幕适配
     */
    @CallSuper
    protected open fun setScreenAdapter() {
        // Because of @CallSuper, overrides must call super or this scaling is skipped.
        ScreenAdapter.match(this, 375f, 0, 0)
    }

    /**
     * 系统界面显示后调用要保证沉浸式效果
     */
    override fun onResume() {
        super.onResume()
        setUpImmersionBar()
    }

    /**
     * 关闭HttpTask
     */
    @CallSuper
    override fun onDestroy() {
        // Because of @CallSuper, subclasses overriding onDestroy must call super or this
        // cancellation does not run.
        HttpUtil.cancel(this)
        super.onDestroy()
    }


    private fun finish(
        enterAnim: Int = R.anim.activity_alpha_in,
        outAnim: Int = R.anim.activity_alpha_out
    ) {
        super.finish()
        overridePendingTransition(enterAnim, outAnim)
    }

    /**
     * 打开浏览器
     */
    fun openBrowser(url: String) {
        try {
            // If no app can handle the URL, startActivity throws ActivityNotFoundException, which
            // is caught here, so the call does nothing.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

}
