/*
 * Shows a web page in a WebView, taking the title and URL from intent extras that createIntent or
 * putWebViewExtraParam set. BaseWebViewClient and ProgressWebChromeClient are given this activity
 * as their WebViewListener, so updateProgress drives the progress bar and handleUrl receives the
 * URLs. handleUrl keeps the latest URL in lastUri and opens the link of an intent-scheme URL
 * outside the app. The open-in-browser menu item reuses lastUri and falls back to the launch URL.
 */
package com.ixrozo.android.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2
import kotlinx.android.synthetic.main.activity_webview.*

open class BaseWebViewActivity : BaseActivity2(), WebViewListener {

    // Holds the last URL passed to handleUrl and stays null before the first call, so the menu
    // action then uses the launch URL.
    private var lastUri: Uri? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.title = intent.getStringExtra(titleExtraKey)
        setContentView(R.layout.activity_webview)
        webview.webViewClient = BaseWebViewClient(this, this)
        webview.webChromeClient = ProgressWebChromeClient(this)
        webview.settings.javaScriptEnabled = true
        webview.loadUrl(intent.getStringExtra(urlExtraKey))
    }

    override fun getScreenName(): String = "BaseWebViewActivity"

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_base_webview, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_open_in_browser) {
            val uri = (lastUri ?: Uri.parse(intent.getStringExtra(urlExtraKey))).run {
                if (scheme == "intent") Uri.parse(getQueryParameter("link") ?: webview.url) else this
            }
            startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun updateProgress(progress: Int) {
        // At 100 the bar is hidden, and any other value shows the bar and sets its fill.
        if (progress == 100) {
            progress_bar.visibility = View.GONE
        } else {
            progress_bar.visibility = View.VISIBLE
            progress_bar.progress = progress
        }
    }

    override fun handleUrl(url: String?) {
        // Every URL is stored, intent ones included, but only an intent URL that carries link also
        // starts an external view.
        lastUri = Uri.parse(url)?.apply {
            if (scheme == "intent" && getQueryParameter("link") != null) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getQueryParameter("link")))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                startActivity(intent)
            }
        }
    }

    override fun onPageLoaded() {}

    companion object {

        private val titleExtraKey: String = "WEBVIEW_TITLE"

        private val urlExtraKey: String = "WEBVIEW_URL"

        fun createIntent(context: Context, title: String, url: String) =
            Intent(context, BaseWebViewActivity::class.java).apply {
                putWebViewExtraParam(title, url)
            }

        fun Intent.putWebViewExtraParam(title: String, url: String) {
            putExtra(titleExtraKey, title)
            putExtra(urlExtraKey, url)
        }

    }

}
