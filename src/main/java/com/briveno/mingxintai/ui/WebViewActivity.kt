/*
 * Shows one fixed web page in a WebView with JavaScript enabled, set up in initData since initView
 * is empty, and clears and destroys that WebView when the activity is destroyed.
 */
package com.briveno.mingxintai.ui

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseActivity

class WebViewActivity : BaseActivity() {

    var webView: WebView? = null

    override fun initData() {
        webView = findViewById(R.id.webView)
        webView!!.getSettings().setJavaScriptEnabled(true)
        // With a WebViewClient set, links clicked on the page load inside this view instead of
        // being handed to another app.
        webView!!.setWebViewClient(WebViewClient())
        webView!!.loadUrl("http://www.app-host.example/app/public/index.php/index/advice/protocol")
    }

    /**
     * Detaches and destroys this WebView only; the timers of other WebViews keep running.
     */
    private fun destroyWebView(){
        if (webView != null) {
            //清理缓存
            webView!!.apply {
                // History and cache are cleared and a blank page loaded before the view is removed
                // from its parent, so destroy is the last call on it.
                clearHistory()
                clearCache(true)
                loadUrl("about:blank")
                freeMemory()
                (parent as? ViewGroup)?.removeView(this)
                destroy()
            }
            // Nulling the field makes a second call do nothing.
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
