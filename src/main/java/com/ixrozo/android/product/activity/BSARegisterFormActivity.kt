/*
 * Hosts the registration form as a web page and connects it back to native screens. onCreate turns
 * on JavaScript, turns off caching, exposes a JsBridge to the page under the name "Ixrozo", and
 * then loads the base URL. The URL's query carries the session token plus the params' deposit, ID
 * number and expiry. Callbacks from the page can set the toolbar title, show a toast, or store an
 * order ID in the params and open BSARegisterOrderActivity. The back key, system back and toolbar
 * home each step back through the WebView's history before leaving the screen.
 */
package com.ixrozo.android.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.android.ext.android.get
import shared.core.app.product.model.BSARegisterAmountParams
import shared.core.data.auth.session.AuthSession

class BSARegisterFormActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context, bundle: BSARegisterAmountParams): Intent {
            return Intent(context, BSARegisterFormActivity::class.java).apply {
                putExtra("BUNDLE", bundle)
            }
        }
    }

    /**
     * Goes back one page while the WebView has history and closes the activity only when none
     * remains.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view)?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun readBundle(): BSARegisterAmountParams {
        return intent.getParcelableExtra("BUNDLE")!!
    }

    /**
     * Lazily read on first use, which happens when the URL is built or the page selects an
     * operator.
     */
    private val bundle by lazy { readBundle() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bsa_register_form)
        setupToolbar(this)

        // Inside this block, it is the WebView, and the bridge callbacks use it to get a Context.
        findViewById<WebView>(R.id.web_view)?.let {
            it.settings?.javaScriptEnabled = true
            it.settings?.cacheMode = WebSettings.LOAD_NO_CACHE

            // In onTitleChanged the lambda's own it, the title text, shadows the WebView.
            // onOperatorSelected writes the order ID into the shared params before passing them
            // on.
            it.addJavascriptInterface(
                JsBridge(
                    onTitleChanged = {
                        supportActionBar?.title = it
                    },
                    onOperatorSelected = { orderId ->
                        bundle.setOrderId(orderId)
                        startActivity(
                            BSARegisterOrderActivity.createIntent(
                                it.context, bundle
                            )
                        )
                    }, onShowToast = { message ->
                        Toast.makeText(
                            it.context,
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                ),
                "Ixrozo"
            )
            // The token comes from the Koin-provided AuthSession at load time. The query values
            // are read from the params at this moment, so later changes to them do not reach the
            // loaded page.
            it.loadUrl("${bundle.baseUrl}/?apikey=YOUR_API_KEY&token=${
                get<AuthSession>().token()
            }&initialdeposit=${bundle.initialDeposit}&idnumber=${bundle.idNumber}&idexpiry=${bundle.idExpiry}")
        }
    }

    /**
     * The back key is consumed and true returned only when the WebView can step back. Otherwise
     * the default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (findViewById<WebView>(R.id.web_view).canGoBack()) {
                    findViewById<WebView>(R.id.web_view)?.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
