package com.ixrozo.android.product.activity

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * What the bank's registration page (as "Ixrozo") tells the app: its title, the registration that it
 * made (its id), and messages to show. The page calls from its own thread; the app hears it on the
 * main thread.
 */
class JsBridge(
    private val onTitleChanged: (String) -> Unit,
    private val onOperatorSelected: (String) -> Unit,
    private val onShowToast: (String) -> Unit
) {
    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun setTitle(title: String) = main.post { onTitleChanged(title) }

    @JavascriptInterface
    fun selectOperator(orderId: String) = main.post { onOperatorSelected(orderId) }

    @JavascriptInterface
    fun showToast(message: String) = main.post { onShowToast(message) }
}
