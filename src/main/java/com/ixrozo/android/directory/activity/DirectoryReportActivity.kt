/*
 * Shows a list of report reasons for one shop and sends the chosen reason as a report through
 * StoreSettingViewModel. onCreate wires the list adapter and its click handler, then starts
 * observing the reason list, whose Loading, Success and Failure states drive the placeholder, list
 * contents and retry view. A click either submits at once or, for the OTHER reason, first collects
 * free text in a dialog. Each submission is observed separately: the loading dialog follows its
 * progress, and success closes this screen and opens a confirmation animation screen.
 */
package com.ixrozo.android.directory.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrozo.data.agent.model.ReportReason
import app.common.core.domain.viewmodel.StoreSettingViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.arch.extension.handleError as handle
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.widget.dialog.ReasonInputDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class DirectoryReportActivity : AppCompatActivity() {

    private val viewModel: StoreSettingViewModel by viewModel()
    private val adapter by lazy { DirectoryReportAdapter() }
    private val progressDialog by lazy { LoadingDialog(this) }

    companion object {
        private const val SHOP_ID = "SHOP_ID"
        private const val OPTION_DESCRIPTION_OTHER = "OTHER"

        /**
         * Callers should build the intent here so the shop id sits under SHOP_ID, which is where
         * the click handler and the dialog callback read it back.
         */
        fun createIntent(context: Context, shopId: String): Intent {
            val intent = Intent(context, DirectoryReportActivity::class.java)
            intent.putExtra(SHOP_ID, shopId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_report)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        findViewById<RecyclerView>(R.id.recyclerView_report)?.adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView_report).addItemDecoration(DividerItemDecoration(this, 1))

        adapter.setOnItemClickListener {
            // The "other" reason asks the user for a free-text description first
            if (it.reasonId == OPTION_DESCRIPTION_OTHER) {
                showReasonDialog()
            } else {
                submitReport(intent.getStringExtra(SHOP_ID), it.reasonId, it.description)
            }
        }
        observeDirectoryList()
    }

    private fun showReasonDialog() {
        // The text the user types becomes the report detail, sent with the fixed OTHER reason id
        // in place of a list item's own description.
        val textEngine = ReasonInputDialog(this, ReasonInputDialog.Config(
            title = "Jelaskan masalah toko",
            hint = "Tulis disini",
            buttonTitle = "LANJUT",
            callback = { submitReport(intent.getStringExtra(SHOP_ID), OPTION_DESCRIPTION_OTHER, it) }
        ))
        textEngine.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the loading dialog from outliving the activity's window.
        progressDialog.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow behaves the same as the back button.
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun observeDirectoryList() {
        // Observing with this activity's lifecycle stops updates once the activity is destroyed.
        viewModel.getDirectoryList().observe(this::getLifecycle) {
            when (it) {
                is Resource.Loading -> {
                    // The loading placeholder covers layout_content only while loading is true;
                    // the false state also stops the swipe-refresh spinner.
                    if (it.isLoading) {
                        findViewById<ConstraintLayout>(R.id.layout_content)?.let {
                            ViewStateUtils.showLoading(it, R.layout.layout_loading_default_list)
                        }
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                        findViewById<ConstraintLayout>(R.id.layout_content)?.let {
                            ViewStateUtils.hideLoading(it)
                        }
                    }
                }

                is Resource.Success -> {
                    // Clearing first makes each Success replace the list instead of appending to
                    // it.
                    adapter.clear()
                    adapter.addAll(it.data)
                }

                is Resource.Failure -> handle(it.throwable) {
                    findViewById<ConstraintLayout>(R.id.layout_content)?.let {
                        ViewStateUtils.showError(it) {
                            onRetry {
                                findViewById<ConstraintLayout>(R.id.layout_content)?.let {
                                    ViewStateUtils.hideError(it)
                                }
                                // Retry asks the view model for the list again by registering a
                                // new observation.
                                observeDirectoryList()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitReport(shopId: String, reason: String, detail: String) {
        // Each submission gets its own observer, and its Loading states show or hide the shared
        // progressDialog.
        viewModel.submitReport(shopId, reason, detail).observe(this::getLifecycle) {
            when (it) {
                is Resource.Loading -> progressDialog.setLoading(it.isLoading)
                is Resource.Success -> {
                    // Finishing before opening the success screen means back from that screen does
                    // not return to the reason list.
                    finish()
                    startActivity(LottieActivity.createIntent(this, "LOTTIE_REPORT_SHOP_SUCCESS"))
                }
                is Resource.Failure -> handle(it.throwable)
            }
        }
    }

}
