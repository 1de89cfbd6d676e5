/*
 * Shows a read-only summary of the answered fields for the upgrade survey code so the user can
 * check them before going on. The fields are fetched once in onCreate and mapped into confirmation
 * rows for the adapter. The adapter is attached in setupViews before that fetch starts. The
 * confirm button finishes with RESULT_OK, which the calling list screen needs before it opens the
 * terms screen. Leaving by back or the toolbar home finishes without setting that result.
 */
package com.ixrozo.android.agent.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import core.app.main.verification.form.model.AreaItem
import app.module.main.verification.document.viewmodel.DocumentListViewModel
import lib.shared.app.verification.adapter.VerificationConfirmationAdapter as ItemAdapter
import lib.shared.app.verification.model.ConfirmationItem as ItemModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoadingState
import com.ixrozo.android.arch.extension.showLoadingState
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.recharge.util.setupToolbar
import kotlinx.android.synthetic.main.activity_recipient_form_confirmation.btnMenu as button_confirm
import kotlinx.android.synthetic.main.activity_recipient_form_confirmation.containerConstraint as content_container
import kotlinx.android.synthetic.main.activity_recipient_form_confirmation.rclList as items_recycler_view
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpgradeSuperFormConfirmationActivity : AppCompatActivity() {

    /**
     * Lazy, so a single adapter is created on its first use in setupViews and is reused by
     * onItemsLoaded.
     */
    private val adapter: ItemAdapter by lazy {
        ItemAdapter()
    }

    private val viewModel: DocumentListViewModel by viewModel()

    private fun observeItems() {
        // Unlike the list screen, this fetch runs only once per onCreate, and the observer is tied
        // to this activity's lifecycle.
        viewModel.getFields("UPGRADE_SUPER_FORM_SURVEY_CODE")
            .observe(this, Observer { resource ->
                when (resource) {
                    is Resource.Loading -> showLoading(resource.isLoading)
                    is Resource.Success -> onItemsLoaded(resource.data)
                    is Resource.Failure -> onError(resource.throwable)
                }
            })
    }

    private fun onError(e: Throwable) {
        // Failures go only to handleError; no retry view is shown here, so the list stays as it
        // was.
        handleError(e)
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            content_container?.showLoadingState(R.layout.layout_loading_default_list)
        } else {
            content_container?.hideLoadingState()
        }
    }

    private fun onItemsLoaded(items: List<AreaItem>) {
        adapter.apply {
            // A dropdown shows its selected text. The last argument is the type tag given to
            // ItemAdapter. Any other AreaItem falls back to its value tagged "text".
            setItems(items.map {
                when (it) {
                    is AreaItem.Nik -> ItemModel(it.label, it.answer, it.description, "nik")
                    is AreaItem.Photo -> ItemModel(it.label, it.answer, it.description, "photo")
                    is AreaItem.Dropdown -> ItemModel(it.label, it.selectedLabel, it.description, "text")
                    else -> ItemModel(it.label, it.answer, it.description, "text")
                }
            })
        }
    }

    private fun setupViews() {
        setupToolbar()

        items_recycler_view?.adapter = adapter
        // Each call adds another decoration, and setupViews runs once per onCreate, so the divider
        // is added once.
        items_recycler_view?.addItemDecoration(DividerItemDecoration(this, 1))

        button_confirm?.setOnClickListener { finishWithResult() }
    }

    /**
     * RESULT_OK is the value UpgradeSuperFormActivity checks under its request code before it
     * starts the terms screen.
     */
    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipient_form_confirmation)
        // setupViews must follow setContentView so the synthetic views exist. It must also come
        // before observeItems so the adapter is attached when items arrive.
        setupViews()
        observeItems()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home button goes through onBackPressed, so the caller gets no OK result and stays on
        // its list.
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, UpgradeSuperFormConfirmationActivity::class.java)
        }
    }
}
