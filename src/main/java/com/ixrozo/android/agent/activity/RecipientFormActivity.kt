/*
 * Lists the recipient documents a prize claim needs and reloads them on every onResume, so coming
 * back from a FormFieldActivity edit refreshes their filled state. Loading, success and failure
 * states from DocumentListViewModel drive a loading view, the adapter and a retryable error view
 * inside fl_content. Next opens RecipientFormConfirmationActivity for a result. An OK result
 * forwards the prize extras this activity was launched with, which createIntent sets, to
 * TermsAndConditionClaimPremiumRewardActivity.
 */
package com.ixrozo.android.agent.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.module.main.verification.document.viewmodel.DocumentListViewModel
import com.ixrozo.android.form.group.activity.GroupActivity.Document as DocumentItem
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoadingState
import com.ixrozo.android.arch.extension.hideError as removeErrorState
import com.ixrozo.android.arch.extension.showError as showErrorState
import com.ixrozo.android.arch.extension.showLoadingState
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.form.field.activity.FormFieldActivity
import com.ixrozo.android.form.group.activity.GroupActivity
import com.ixrozo.android.recharge.util.initToolbar
import javax.inject.Inject

class RecipientFormActivity : GroupActivity() {

    /**
     * Must be set before viewModel is first read, because the lazy block passes it to
     * ViewModelProviders.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built on first access only; ViewModelProviders scopes the instance to this activity, so it
     * survives configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[DocumentListViewModel::class.java]
    }

    /**
     * Runs from onResume and from the retry action, so each call requests the "FORM_RECIPIENT"
     * documents again and observes them for this activity's lifecycle.
     */
    private fun observeForms() {
        val documentsObserver = Observer<Resource<List<DocumentItem>>> { resource ->
            resource?.let {
                // A null resource is ignored; each non-null state maps to exactly one view update.
                when (it) {
                    is Resource.Loading -> showLoading(it.isLoading)
                    is Resource.Success -> showItems(it.data)
                    is Resource.Failure -> showError(it.error)
                }
            }
        }

        viewModel.getDocuments("FORM_RECIPIENT")
            .observe(this, documentsObserver)
    }

    private fun showError(it: Throwable) {
        // handleError decides how the throwable is reported; the errorAction it receives shows an
        // error view in fl_content with a try-again action.
        handleError(it, errorAction = {
            findViewById<FrameLayout>(R.id.fl_content)?.showErrorState(
                block = {
                    setActionText(getString(R.string.try_again))
                    onRetry {
                        // The new request starts before the error view is removed.
                        observeForms()
                        findViewById<FrameLayout>(R.id.fl_content)?.removeErrorState()
                    }
                }
            )
        })
    }

    private fun showLoading(it: Boolean) {
        // If fl_content is not in the layout, findViewById returns null and both branches do
        // nothing.
        if (it) findViewById<FrameLayout>(R.id.fl_content)?.showLoadingState(R.layout.layout_loading_default_list)
        else findViewById<FrameLayout>(R.id.fl_content)?.hideLoadingState()
    }

    private fun showItems(items: List<DocumentItem>) {
        adapter.setItems(items)
        // Next is only enabled when every document is filled
        findViewById<IxrozoButton>(R.id.btn_submit)?.isEnabled = items.all {
            it.isFilled
        }
    }

    override fun getDescription() = "Isi Seluruh Dokumen Yang Diperlukan"

    // Next opens the confirmation; its OK comes back below.
    override fun observeSubmit() = startActivityForResult(RecipientFormConfirmationActivity.createIntent(this), 10004)

    /**
     * Only request 10004 with RESULT_OK continues; leaving the confirmation by back or up returns
     * RESULT_CANCELED and the user stays on this list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            // Reads this activity's own launch intent, not data, because the confirmation screen
            // returns no extras.
            with(intent) {
                val prizeId = getStringExtra("PRIZE_ID")
                val prizeType = getStringExtra("PRIZE_TYPE")
                // Defaults to 0.0 when PRIZE_NOMINAL is absent; the two string extras are null in
                // that case.
                val nominal = getDoubleExtra("PRIZE_NOMINAL", 0.0)
                startActivity(
                    TermsAndConditionClaimPremiumRewardActivity.createIntent(this@RecipientFormActivity, prizeId, prizeType, nominal)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tapping a group opens its field form; onResume reloads the documents when the user
        // returns.
        adapter.setOnItemClick { formGroup ->
            startActivity(FormFieldActivity.createIntent(this, formGroup.groupId, formGroup.title))
        }

        setTitle("Informasi Penerima")
        initToolbar()

        // Sets only the label; whether the button is enabled is decided in showItems once
        // documents arrive.
        findViewById<IxrozoButton>(R.id.btn_submit)?.setText(getString(R.string.label_next))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow behaves like the back button; other items go to the superclass.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        observeForms()
    }

    companion object {
        /**
         * These keys must match the ones read in onActivityResult, or the claim screen receives
         * null ids and a nominal of 0.0.
         */
        fun createIntent(
            context: Context,
            prizeId: String,
            prizeType: String,
            nominal: Double
        ): Intent {

            return Intent(context, RecipientFormActivity::class.java).apply {
                putExtra("PRIZE_NOMINAL", nominal)
                putExtra("PRIZE_ID", prizeId)
                putExtra("PRIZE_TYPE", prizeType)
            }
        }
    }
}
