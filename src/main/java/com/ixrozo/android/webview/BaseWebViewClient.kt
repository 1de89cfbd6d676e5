package com.ixrozo.android.webview

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Tells [listener] of each URL the page goes to and of each finished load; an intent: URL is left
 * to the listener instead of loaded.
 */
class BaseWebViewClient(private val activity: Activity, private val listener: WebViewListener) : WebViewClient() {

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        listener.handleUrl(url)
        return url?.startsWith("intent:") == true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (!activity.isFinishing) listener.onPageLoaded()
    }
}
