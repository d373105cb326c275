/*
 * Main screen that hosts the game web page behind a native splash overlay. initView points the
 * shared H5 URL at the games page and starts a five-second timer. initData wires a CocosWebImpl to
 * the WebView, whose messages can hide the splash, close the screen or answer a comment request.
 * The splash is faded out by the timer or by the hideNativeLoading message, and onDestroy stops
 * the timer and tears down the WebView before the base class runs.
 */
package com.norvizo.common.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.CountDownTimer
import android.view.View
import com.bridador.sdk.core.util.sp.SPUtil
import com.norvizo.common.base.BaseActivity
import com.norvizo.common.base.BaseWebImpl
import com.norvizo.common.base.Constants
import com.norvizo.common.databinding.ActivityMainBinding
import com.norvizo.common.impl.CocosWebImpl

class MainActivity : BaseActivity<ActivityMainBinding>(false) {
    private var splashTimer: CountDownTimer? = null
    private var isJumpReview: Boolean = false
    private lateinit var webImpl: BaseWebImpl
    private var itemId = ""
    override fun initView() {
        Constants.H5_URL = Constants.H5_URL_GAMES
        binding.splashLoading.visibility = View.VISIBLE
        createTimer()
    }

    private fun createTimer() {
        //5秒后自动隐藏loading
        splashTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                hideSplash()
                splashTimer?.cancel()
            }
        }
        splashTimer!!.start()
    }

    override fun initData() {
        //点击loading消耗点击事件 防止误触
        binding.videoLoading.setOnClickListener {

        }
        binding.splashLoading.setOnClickListener {

        }
        webImpl = CocosWebImpl()
        webImpl.setWebView(binding.webview) { pair ->
            itemId = pair.second ?: ""
            when (pair.first) {
                "hideNativeLoading" -> {
                    hideSplash()
                }
                "exit_game" -> {
                    finish()
                }
                "show_comment" -> {
                    // A comment request is answered with fail right away.
                    webImpl.openWeb("fail")
                }

            }
        }
    }


    //隐藏加载页
    private fun hideSplash() {
        //执行隐藏动画
        val animator = ObjectAnimator.ofFloat(binding.splashLoading, "alpha", 1f, 0f)
        //设置动画时间为300毫秒
        animator.duration = 300
        //增加一个事件监听，动画执行结束后，将View隐藏
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                binding.splashLoading.visibility = View.GONE
            }
        })
        animator.start()
    }

    override fun onDestroy() {
        splashTimer?.cancel()
        binding.webview.apply {
            // The page is emptied and its history and cache cleared before destroy(), and the
            // WebView is destroyed before super.onDestroy runs.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            removeAllViews()
            clearHistory()
            clearCache(true)
            clearView()
            destroy()
        }
        binding.root.removeAllViews()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Sends success to the web layer once, then resets the flag so later resumes do not send
        // it again.
        if (isJumpReview) {
            webImpl.openWeb("success")
            isJumpReview = false
        }

        setScreenAdapter()
        //判断是否回到前台进行处理
        val foregroundApp = SPUtil.getParam(this, Constants.FOREGROUND_APP, false) as Boolean
        val jumpH5 = SPUtil.getParam(this, Constants.JUMP_H5, false) as Boolean
        // FOREGROUND_APP is cleared only when JUMP_H5 is false; for example, true and true leaves
        // it set.
        if (foregroundApp && !jumpH5) {
            SPUtil.setParam(this, Constants.FOREGROUND_APP, false)
        }
    }
}
