/*
 * Shows the user agreement as a web page. initView wires the back arrow to pop the fragment and
 * sets the title. It turns on JavaScript, uses a plain WebViewClient so links open inside the
 * view, loads the page, and hides the progress bar once loading reports 100.
 */
package com.briveno.mingxintai.ui.fragment

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseFragment

/**
 *描述:用户协议
 */
class ProtocolFragment : BaseFragment() {
    var webView: WebView? = null
    /**
     * Stays visible until the chrome client reports progress 100, and it is never shown again
     * afterwards.
     */
    var progressBar: ProgressBar? = null;

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.title).text = "用户协议"
        progressBar = requireView().findViewById(R.id.progressbar)
        webView = requireView().findViewById(R.id.webView)
        // 设置WebView属性，能够执行Javascript脚本
        webView!!.settings.javaScriptEnabled = true
        // 加载需要显示的网页
        webView!!.webViewClient = WebViewClient()
        // The chrome client is attached after this call, so progress updates reported before the
        // assignment would not reach the progress bar.
        webView!!.loadUrl("http://www.sample-site.example/pro/#/informedContent")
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
        return R.layout.fragment_yinsi
    }

    override fun initData() {
    }

    /**
     * Clears history and cache, swaps in a blank page, pauses timers and then drops the reference,
     * so later safe calls on webView do nothing. pauseTimers acts on every WebView in the process,
     * not only this one.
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
