/*
 * Shows a detail screen for one card: a RecyclerView holding a single setting row whose
 * description is the limit passed in the launch intent, formatted as currency. Tapping the row
 * opens the edit screen through ActivityLauncher with request code 30000. onActivityResult hands
 * every result back to ActivityLauncher, so the registered callback can show a success dialog on
 * RESULT_OK. A toolbar action view opens a confirmation dialog, and confirming it asks the view
 * model to delete the card; on success the activity returns RESULT_OK and finishes. Callers should
 * build the launch intent with createIntent so both extras are set.
 */
package com.ixrozo.android.recharge.oneklik.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showDefaultError as showGeneralError
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.presentation.OneKlikViewModel
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.android.recharge.presentation.dialog.SuccessDialog
import com.ixrozo.android.recharge.setting.adapter.SettingAdapter
import com.ixrozo.android.recharge.setting.model.Setting
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.extension.formatCurrency as moneyFormat
import androidx.recyclerview.widget.DividerItemDecoration as DividerDecoration
import app.core.ui.toolbar.model.ToolbarAction
import org.koin.androidx.viewmodel.ext.android.viewModel

class OneKlikCardDetailActivity: AppCompatActivity() {

    /**
     * The dialog is built lazily, the first time the delete action shows it, and onYes reads
     * XCO_ID from the intent again at the moment the user confirms.
     */
    private val deleteDialog by lazy {
        ConfirmationDialog.create(this, ConfirmationDialogData(
            title = getString(R.string.label_ask_delete_card),
            message = getString(R.string.label_ask_delete_card_description),
            btnNo = getString(R.string.label_cancel),
            btnYes = getString(R.string.label_delete),
            onYes = {
                requestDelete(intent.getStringExtra("XCO_ID"))
            }
        ))
    }

    private val viewModel: OneKlikViewModel by viewModel()
    /**
     * Created only when the first Loading state arrives from a delete request.
     */
    private val loadingView: LoadingDialog by lazy {
        LoadingDialog(this)
    }
    private val adapter: SettingAdapter by lazy {
        SettingAdapter(arrayListOf())
    }
    /**
     * onCreateOptionsMenu copies this action's text, icon and click handler onto the menu's action
     * view, so a change here changes that view.
     */
    private var deleteAction = ToolbarAction(
        "Hapus\nKartu",
        R.drawable.ic_common_action_delete_white,
        {deleteDialog.show()}
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole content is a RecyclerView built in code, so its layout manager and divider
        // must be set here; without a layout manager no rows are laid out.
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@OneKlikCardDetailActivity.adapter
            addItemDecoration(DividerDecoration(context, RecyclerView.VERTICAL))
        })
        setupToolbar()
        val xcoId = intent.getStringExtra("XCO_ID")
        // If LIMIT is missing, the default 0.0 is formatted and shown as the row's description.
        val limit = intent.getDoubleExtra("LIMIT", 0.0)
        adapter.clearAllContent()
        adapter.settingDetailPage(listOf(Setting(
            id = xcoId,
            label = "Atur Limit Harian",
            description = limit.moneyFormat(),
            listener = { id ->
                ActivityLauncher.launch(
                    launchedActivity = this,
                    intent = OneKlikEditActivity.createIntent(this, id),
                    code = 30000,
                    callbackHandler = {
                        onResult {_, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                SuccessDialog.create(this@OneKlikCardDetailActivity, SuccessDialog.Data(
                                    title = getString(R.string.label_success_change),
                                    description = getString(R.string.label_success_change_description),
                                    button = getString(R.string.label_back) to {}
                                )).show()
                            }
                        }
                    })
            }
        )))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // The shared menu's action_costumer_service item is repurposed as the delete button.
        // Because this uses plain let rather than ?.let, a null action view still reaches the
        // is-check, fails it and is left as inflated, as is any view that is not a TextView.
        menu?.findItem(R.id.action_costumer_service)?.actionView.let {
            if (it is TextView) {
                with(it) {
                    text = deleteAction.text
                    // The icon sits at the end of the text and is drawn at its intrinsic size.
                    setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(context, deleteAction.icon), null)
                    setOnClickListener { deleteAction.action() }
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Up navigation is handled as a back press and consumed by returning true.
            android.R.id.home -> true.also { onBackPressed() }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the callback registered through ActivityLauncher.launch would
        // never run.
        ActivityLauncher.handleResult(requestCode, resultCode, data)
    }

    private fun requestDelete(xcoId: String) {
        // Each call observes whatever deleteCard returns. Loading toggles the loading dialog,
        // Success sets RESULT_OK before finishing, and Failure goes to handleError, which is given
        // showGeneralError as its block.
        viewModel.deleteCard(xcoId).observe(this, Observer {
            when (it) {
                is Resource.Loading -> loadingView.setLoading(it.isLoading)
                is Resource.Success -> setResult(Activity.RESULT_OK).also { finish() }
                is Resource.Failure -> handleError(it.error) {
                    showGeneralError()
                }
            }
        })
    }

    companion object {

        /**
         * onCreate reads both extras, so build the launch intent here; if LIMIT were missing, the
         * row would show 0.0.
         */
        fun createIntent(
            context: Context,
            xcoId: String,
            limit: Double
        ): Intent = Intent(context, OneKlikCardDetailActivity::class.java).apply {
            putExtra("XCO_ID", xcoId)
            putExtra("LIMIT", limit)
        }

    }

}
