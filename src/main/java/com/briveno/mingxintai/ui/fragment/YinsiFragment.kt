/*
 * Shows the privacy statement as a web page in the same layout used for the agreement. It does not
 * set the title. Otherwise it mirrors the agreement screen: the back arrow pops the fragment,
 * JavaScript is on, links stay inside the view, and the progress bar hides at 100.
 */
package com.briveno.mingxintai.ui.fragment

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseFragment

/**
 *描述:隐私模块
 */
class YinsiFragment : BaseFragment() {
    var webView: WebView? = null
    /**
     * Hidden once and not shown again, even when later pages load inside the view.
     */
    var progressBar: ProgressBar? = null;

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        progressBar = requireView().findViewById(R.id.progressbar)
        webView = requireView().findViewById(R.id.webView)
        // 设置WebView属性，能够执行Javascript脚本
        webView!!.settings.javaScriptEnabled = true
        // 加载需要显示的网页
        webView!!.webViewClient = WebViewClient()
        // The page is loaded before the chrome client below is attached, so early progress
        // callbacks may be missed.
        webView!!.loadUrl("http://www.sample-site.example/pro/#/privacyStatement")
        // 设置Web视图
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        // Shares its layout with the agreement screen, so that layout must provide the back arrow,
        // progress bar and webView ids looked up above.
        return R.layout.fragment_yinsi
    }

    override fun initData() {
    }

    /**
     * Blanks the view, clears its history and cache, pauses process-wide WebView timers and nulls
     * the field, after which every webView?. call is skipped.
     */
    private fun destroyWebView() {
        // 销毁WebView的正确方式
        webView?.apply {
            clearHistory()
            clearCache(true)
            loadUrl("about:blank")
            freeMemory()
            pauseTimers()
            webView = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
