/*
 * Shows a web page chosen by category and type codes. The codes from the intent go to
 * BSARegisterViewModel, and a successful result loads its first link, with a generated token
 * appended, into the WebView. The page's JavaScript can call back under the name "Ixrozo" to close
 * the screen, open a URL in a separate web view screen, or start the photo screen. Each callback
 * is posted to the UI thread and acts only while the WebView still shows the origin of that first
 * link. Back navigation walks the WebView history before leaving the screen.
 */
package com.ixrozo.android.product.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.base.presentation.LoadingDialog
import app.core.main.product.BSARegisterViewModel
import app.core.main.product.entity.BsaRegisterData
import com.ixrozo.android.recharge.util.handleActivityResult
import com.ixrozo.android.recharge.util.launchActivityForResult
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.webview.BaseWebViewActivity as WebViewLauncher
import core.module.common.auth.token.TokenGenerator
import kotlinx.android.synthetic.main.activity_bsa_register_form.*
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class WarungOnlineActivity : AppCompatActivity() {

    private val viewModel: BSARegisterViewModel by viewModel()

    /**
     * The dialog is built on first access to presenter, which happens when the first Loading state
     * arrives, not when the activity is constructed.
     */
    private val presenterLazy = lazy {
        LoadingDialog(this)
    }

    private val presenter: LoadingDialog
        get() = presenterLazy.value

    companion object {
        /**
         * observeWarungUrl reads both extras with !!, so an intent started without them throws in
         * onCreate.
         */
        fun createIntent(context: Context, categoryCode: String, typeCode: String) =
            Intent(context, WarungOnlineActivity::class.java).putExtra(
                "CATEGORY_CODE",
                categoryCode
            ).putExtra("TYPE_CODE", typeCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bsa_register_form)
        setupToolbar()
        // Must follow setContentView, because the observer writes to web_view as soon as a Success
        // arrives.
        observeWarungUrl()
    }

    private inner class PaymentEntityObserver : Observer<Resource<BsaRegisterData>> {
        override fun onChanged(t: Resource<BsaRegisterData>) {
            when (t) {
                is Resource.Loading -> presenter.setLoading(t.isLoading)
                is Resource.Success -> {
                    // The first link's URL is both the page to load and the reference for every
                    // origin check. With no links it is null, nothing loads, and isSameOrigin
                    // rejects every callback.
                    val s = t.data.links.firstOrNull()?.url
                    web_view.let { webView ->
                        webView.settings?.run {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            // LOAD_NO_CACHE, so each load and reload fetches the
                            // page fresh.
                            cacheMode = WebSettings.LOAD_NO_CACHE
                        }
                        // Callbacks exposed to the page's JavaScript; they only act
                        // while the WebView shows a page from the origin it was opened with
                        webView.addJavascriptInterface(
                            WarungOnlineInterface(
                                {
                                    // JavaScript interface calls arrive off the main thread, so
                                    // each callback is posted to the UI thread before it reads
                                    // webView.url or touches the activity.
                                    webView.post {
                                        if (isSameOrigin(webView.url, s)) {
                                            finish()
                                        }
                                    }
                                }, { url ->
                                    webView.post {
                                        if (isSameOrigin(webView.url, s)) {
                                            startActivity(
                                                WebViewLauncher.createIntent(
                                                    webView.context,
                                                    "Warung Online",
                                                    url
                                                )
                                            )
                                        }
                                    }
                                },
                                { id, topUpCount ->
                                    webView.post {
                                        if (isSameOrigin(webView.url, s)) {
                                            // The photo screen is launched with request code
                                            // 10004, and its result reaches the onResult block
                                            // below through onActivityResult.
                                            launchActivityForResult(
                                                data = WarungOnlinePhotoActivity.createIntent(
                                                    webView.context,
                                                    id,
                                                    topUpCount
                                                ),
                                                requestCode = 10004
                                            ) {
                                                // Only RESULT_OK reloads. Because cacheMode is
                                                // LOAD_NO_CACHE, the reload fetches the page fresh.
                                                onResult { _, resultCode, _ ->
                                                    if (resultCode == Activity.RESULT_OK) {
                                                        web_view.let {
                                                            it.reload()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }),
                            "Ixrozo"
                        )
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to an external browser.
                        webView.webViewClient = WebViewClient()
                        // The token is concatenated directly onto the URL with no separator, so
                        // the link must already end where the token belongs.
                        if (s != null) webView.loadUrl(
                            s + get<TokenGenerator>().generate()
                        )
                    }
                }
                is Resource.Failure -> handleError(t.error)
            }
        }
    }

    private fun isSameOrigin(url: String?, base: String?): Boolean {
        if (url == null || base == null) return false
        val current = Uri.parse(url)
        val expected = Uri.parse(base)
        return current.scheme != null && current.scheme.equals(expected.scheme, true) &&
            current.host != null && current.host.equals(expected.host, true) &&
            current.port == expected.port
    }

    private fun observeWarungUrl() {
        // TYPE_CODE is passed as both the second and third arguments, and the returned LiveData is
        // observed for the lifetime of this activity.
        viewModel.loadRegisterData(
            intent.getStringExtra("CATEGORY_CODE")!!,
            intent.getStringExtra("TYPE_CODE")!!,
            intent.getStringExtra("TYPE_CODE")!!
        ).observe(this, PaymentEntityObserver())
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

    /**
     * The toolbar Up button and the system back both come here, so they step back through page
     * history first and close the screen only when there is none.
     */
    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view?.goBack(); return
        }
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only when the WebView has history. Otherwise the default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_view.canGoBack()) {
                web_view?.goBack()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so that callbacks registered through launchActivityForResult, such as
        // the photo reload, receive them.
        handleActivityResult(requestCode, resultCode, data)
    }
}
