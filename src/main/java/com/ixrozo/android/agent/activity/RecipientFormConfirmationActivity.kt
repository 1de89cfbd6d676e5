/*
 * Shows a read-only summary of the recipient form answers, and returns RESULT_OK to its caller
 * when the menu button is tapped. onCreate sets the layout, observes
 * DocumentListViewModel.getFields("FORM_RECIPIENT") and wires the list. Each AreaItem is converted
 * to a ConfirmationItem tagged by its kind before it reaches the adapter. Loading appears as an
 * overlay on containerConstraint, and failures go to handleError with no retry. No data is sent
 * back; the caller uses its own extras.
 */
package com.ixrozo.android.agent.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import lib.shared.app.verification.adapter.VerificationConfirmationAdapter as FormConfirmationAdapter
import lib.shared.app.verification.model.ConfirmationItem
import core.app.main.verification.form.model.AreaItem
import app.module.main.verification.document.viewmodel.DocumentListViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideOverlay as hideLoadingOverlay
import com.ixrozo.android.arch.extension.showOverlay as showLoadingOverlay
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.recharge.util.initToolbar
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_recipient_form_confirmation.*

class RecipientFormConfirmationActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Lazy so that the adapter attached in setupViews is the same instance that showItems fills.
    private val adapter by lazy {
        FormConfirmationAdapter()
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[DocumentListViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupViews, whose synthetic view properties are looked up in this
        // layout.
        setContentView(R.layout.activity_recipient_form_confirmation)

        observeForms()
        setupViews()
    }

    private fun observeForms() {

        // Bound to this activity's lifecycle; a null resource is ignored.
        val documentsObserver = Observer<Resource<List<AreaItem>>> { resource ->
            resource?.let {
                when (it) {
                    is Resource.Loading -> showLoading(it.isLoading)
                    is Resource.Success -> showItems(it.data)
                    is Resource.Failure -> showError(it.error)
                }
            }
        }

        viewModel.getFields("FORM_RECIPIENT")
            .observe(this, documentsObserver)
    }

    private fun showError(it: Throwable) {
        // Unlike the form list, this screen has no retry path; the error is only passed to
        // handleError.
        handleError(it)
    }

    private fun showLoading(it: Boolean) {
        // Uses an overlay on the container instead of swapping the content out.
        if (it) containerConstraint?.showLoadingOverlay(R.layout.layout_loading_default_list)
        else containerConstraint?.hideLoadingOverlay()
    }

    private fun showItems(items: List<AreaItem>) {
        // A Dropdown row shows the chosen label. Every kind other than Nik and Photo is tagged
        // "text".
        adapter.setItems(items.map {
            // Nik and Photo keep their own tags. Every other subtype falls through, except that
            // Dropdown shows selectedLabel instead of answer.
            when (it) {
                is AreaItem.Nik -> ConfirmationItem(it.label, it.answer, it.description, "nik")
                is AreaItem.Photo -> ConfirmationItem(it.label, it.answer, it.description, "photo")
                is AreaItem.Dropdown -> ConfirmationItem(it.label, it.selectedLabel, it.description, "text")
                else -> ConfirmationItem(it.label, it.answer, it.description, "text")
            }
        })
    }

    private fun finishWithResult() {
        // No result intent is attached; RecipientFormActivity reads the prize values from its own
        // launch intent.
        setResult(Activity.RESULT_OK)
        finish()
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


    private fun setupViews() {
        initToolbar()
        rclList?.adapter = adapter
        rclList?.addItemDecoration(DividerItemDecoration(this, 1))
        // This button is the only way to confirm; leaving by back or up keeps the default
        // RESULT_CANCELED.
        btnMenu?.setOnClickListener {
            finishWithResult()
        }
    }

    companion object {

        /**
         * Takes no extras, because everything shown is loaded through the view model.
         */
        fun createIntent(context: Context): Intent {

            return Intent(context, RecipientFormConfirmationActivity::class.java)
        }
    }
}
