package com.briveno.mingxintai.ui

import android.webkit.WebView
import android.webkit.WebViewClient

import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseActivity

class WebViewActivity : BaseActivity() {

    var webView: WebView? = null

    override fun initData() {
        webView = findViewById(R.id.webView)
        webView!!.getSettings().setJavaScriptEnabled(true)
        webView!!.setWebViewClient(WebViewClient())
        // The default WebViewClient keeps link navigation inside this view.
        webView!!.loadUrl("http://www.app-host.example/app/public/index.php/index/advice/protocol")
    }

    /**
     * pauseTimers pauses timers for every WebView in the process, not just this one.
     */
    private fun destroyWebView(){
        if (webView != null) {
            //清理缓存
            webView!!.apply {
                clearHistory()
                clearCache(true)
                loadUrl("about:blank")
                freeMemory()
                pauseTimers()
            }
            // Nulling the reference makes a second call do nothing.
            webView = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyWebView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun initView() {
    }
}
