package com.ixrozo.android.product.activity

import android.webkit.JavascriptInterface

/**
 * What the online shop page (as "Ixrozo") asks of the app: to close, to open a page of its own, or
 * to take the shop's photos for its upload [id] (at most [topUpCount] of them). It calls from its
 * own thread; the screen decides, on the main thread, whether the page may.
 */
class WarungOnlineInterface(
    private val onClose: () -> Unit,
    private val onOpenUrl: (String) -> Unit,
    private val onUploadPhoto: (String, Int) -> Unit
) {
    @JavascriptInterface
    fun close() = onClose()

    @JavascriptInterface
    fun openUrl(url: String) = onOpenUrl(url)

    @JavascriptInterface
    fun uploadPhoto(id: String, topUpCount: Int) = onUploadPhoto(id, topUpCount)
}
