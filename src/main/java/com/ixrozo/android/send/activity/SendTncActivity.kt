/*
 * Shows terms text in a WebView. onCreate wires the close text to finish and starts observing
 * SendViewModel.terms() once. Loading toggles a loading layout on clTncParent, Success loads the
 * returned HTML, and Failure is passed to handleError with no retry view. Every view is reached
 * through a safe call, so a layout without that view skips the step.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.clearState as hide
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.send.SendViewModel
import kotlinx.android.synthetic.main.activity_send_tnc.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendTncActivity: AppCompatActivity() {

    companion object TncLauncher {

        /**
         * It takes no extras, because the screen needs only the view model's terms.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SendTncActivity::class.java)
        }

    }

    private val viewModel: SendViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_tnc)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        tvClose?.setOnClickListener {
            finish()
        }

        observeTerms()
    }

    /**
     * This reuses the print confirmation menu, so its close item is the one handled below by going
     * back.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_print_bluetooth_confirm, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_close_page -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun observeTerms() {
        viewModel.terms().observe(this, Observer {
            when(it) {
                is Resource.Loading -> {
                    if (it.isLoading) {
                        clTncParent?.showLoading(R.layout.layout_loading_default_detail)
                    } else {
                        clTncParent?.hide()
                    }
                }
                is Resource.Success -> {
                    // The string is rendered as an HTML page in UTF-8; with a null base URL,
                    // relative links in it have no page address to resolve against.
                    webView?.loadDataWithBaseURL(null, it.data, "text/html", "UTF-8", null)
                }
                is Resource.Failure -> {
                    handleError(it.error)
                }
            }
        })
    }

}
