package com.ixrozo.android.agent.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.module.core.form.field.model.AreaItem
import app.module.core.form.group.viewmodel.DocumentListViewModel
import app.module.core.recipient.adapter.ItemAdapter
import app.module.core.recipient.model.ItemModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.arch.ext.hideLoadingState
import com.ixrozo.android.arch.ext.showLoadingState
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.recharge.util.setupToolbar
import kotlinx.android.synthetic.main.activity_recipient_form_confirmation.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Read-only summary of the survey's field values. The confirm button reports RESULT_OK to the
 * caller.
 */
class UpgradeSuperFormConfirmationActivity : AppCompatActivity() {

    private val adapter: ItemAdapter by lazy {
        ItemAdapter()
    }

    private val viewModel: DocumentListViewModel by viewModel()

    private fun observeItems() {
        // Same survey code as UpgradeSuperFormActivity, so the summary matches the groups just
        // filled in.
        viewModel.getFormFields("UPGRADE_SUPER_FORM_SURVEY_CODE")
            .observe(this, Observer { resource ->
                when (resource) {
                    is Resource.Loading -> showLoading(resource.isLoading)
                    is Resource.Success -> onItemsLoaded(resource.data)
                    is Resource.Failure -> onError(resource.throwable)
                }
            })
    }

    private fun onError(e: Throwable) {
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
            // Choice and Option show their selected text rather than the raw value. The last
            // argument is the type tag given to ItemAdapter. Any other AreaItem falls back to its
            // value tagged "text".
            submit(items.map {
                when (it) {
                    is AreaItem.Nik -> ItemModel(it.value, it.label, it.key, "nik")
                    is AreaItem.Photo -> ItemModel(it.value, it.label, it.key, "photo")
                    is AreaItem.Choice -> ItemModel(it.choiceText, it.label, it.key, "text")
                    is AreaItem.Option -> ItemModel(it.optionText, it.label, it.key, "text")
                    else -> ItemModel(it.value, it.label, it.key, "text")
                }
            })
        }
    }

    private fun setupViews() {
        setupToolbar()

        items_recycler_view?.adapter = adapter
        items_recycler_view?.addItemDecoration(DividerItemDecoration(this, 1))

        button_confirm?.setOnClickListener { finishWithResult() }
    }

    private fun finishWithResult() {
        // The result must be set before finish() for the caller to receive it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setupViews. Otherwise the synthetic view references
        // are null and the safe calls silently skip adapter and click setup.
        setContentView(R.layout.activity_recipient_form_confirmation)
        setupViews()
        observeItems()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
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
