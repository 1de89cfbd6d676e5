package com.ixrozo.android.webview

/**
 * What a web screen hears from its page: load progress, each URL it goes to, the end of a load.
 */
interface WebViewListener {

    fun updateProgress(progress: Int)

    fun handleUrl(url: String?)

    fun onPageLoaded()
}
