package com.ixrozo.android.webview

import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Passes the page's load progress (0 to 100) on to [listener].
 */
class ProgressWebChromeClient(private val listener: WebViewListener) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        listener.updateProgress(newProgress)
    }
}
