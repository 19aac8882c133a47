/*
 * Shows a web page in a popup with JavaScript on, plus cancel and confirm buttons. Both buttons
 * share one listener, which can tell them apart by the clicked view's id.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.PopupWindow
import com.briveno.mingxintai.R

class WebPopwindow : PopupWindow {
    private var webView: WebView? = null

    constructor(context: Context, url: String, clickListener: View.OnClickListener) : super() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.web_popwindow, null)
        contentView = view
        // Consumes taps on the content root; no tap here dismisses the popup.
        view.setOnClickListener { }
        webView = view.findViewById(R.id.webView)
        val settings = webView?.settings
        settings?.javaScriptEnabled = true
        // With a WebViewClient set, followed links load inside this WebView instead of opening an
        // external browser.
        webView?.webViewClient = WebViewClient()
        webView?.loadUrl(url)
        view.findViewById<Button>(R.id.cancle_btn).setOnClickListener(clickListener)
        view.findViewById<Button>(R.id.sure_btn).setOnClickListener(clickListener)
    }

}
