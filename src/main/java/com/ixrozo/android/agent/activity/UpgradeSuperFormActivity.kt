/*
 * Lists the document groups for the upgrade survey code and enables the next button only when no
 * required group is still unfilled. Each onResume calls getDocuments again and observes the result
 * with this activity as owner, so changes made in a group's field form show up on return. Tapping
 * a group opens its field form. Submitting opens the confirmation screen for a result, and an OK
 * result moves on to the terms screen with "superpremium". Loading and failure states are drawn
 * over the content container, and the error view offers a retry.
 */
package com.ixrozo.android.agent.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.Observer
import com.ixrozo.android.form.group.activity.GroupActivity.Document as DocumentItem
import app.module.main.verification.document.viewmodel.DocumentListViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.hideError as clearErrorState
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError as showErrorState
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.form.field.activity.FormFieldActivity
import com.ixrozo.android.form.group.activity.GroupActivity
import com.ixrozo.android.recharge.util.setupToolbar
import kotlinx.android.synthetic.main.activity_group.btn_submit as button_next
import kotlinx.android.synthetic.main.activity_group.fl_content as containers
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpgradeSuperFormActivity : GroupActivity() {

    private val viewModel: DocumentListViewModel by viewModel()

    private fun observeFormGroups() {
        // Called from onResume, so coming back from FormFieldActivity fetches the list again and
        // picks up each group's new filled state.
        viewModel.getDocuments("UPGRADE_SUPER_FORM_SURVEY_CODE")
            .observe(this, Observer { resource ->
                when (resource) {
                    is Resource.Loading -> setLoadingState(resource.isLoading)
                    is Resource.Success -> bindForms(resource.data)
                    is Resource.Failure -> onFormError(resource.throwable)
                }
            })
    }

    private fun onFormError(e: Throwable) {
        // On retry the lambda observes the documents again and then clears the error view, so the
        // loading state from the new request replaces it.
        handleError(e, {
            containers?.showErrorState {
                onRetry {
                    observeFormGroups()
                    containers?.clearErrorState()
                }
            }
        })
    }

    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            containers?.showLoading(R.layout.layout_loading_default_list)
        } else {
            containers?.hideLoading()
        }
    }

    override fun getDescription(): String = "Isi Seluruh Dokumen Yang Diperlukan"

    private fun bindForms(forms: List<DocumentItem>) {
        adapter.apply { setItems(forms) }

        // A required but unfilled group disables the button, while unfilled optional groups do
        // not. With one required filled group and one optional empty group, nothing matches and
        // the button is enabled. An empty list also enables it, because none returns true.
        button_next?.isEnabled = forms.none {
            it.isRequired && !it.isFilled
        }
    }

    /**
     * Submit does not send anything from here; it first asks for confirmation, whose answer comes
     * back in onActivityResult under REQ_CONFIRM.
     */
    override fun observeSubmit() {
        startActivityForResult(
            UpgradeSuperFormConfirmationActivity.createIntent(this),
            REQ_CONFIRM
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as leaving the confirmation screen by back, keeps
        // the user on this list.
        if (requestCode == REQ_CONFIRM && resultCode == Activity.RESULT_OK) {
            val intent = AgentLevelUpgradeTermsAndConditionActivity.createIntent(this, "superpremium")
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No result is requested from FormFieldActivity, so the list refresh relies on onResume
        // running when the user returns.
        adapter.setOnItemClick { formGroup ->
            val activity: Activity = this@UpgradeSuperFormActivity
            activity.startActivity(FormFieldActivity.createIntent(activity, formGroup.groupId, formGroup.title))
        }
        title = "Informasi Penerima"
        setupToolbar()

        button_next?.setText(getString(R.string.label_next))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        observeFormGroups()
    }

    companion object Launcher {
        /**
         * Used only to match the confirmation screen's reply in onActivityResult.
         */
        private const val REQ_CONFIRM = 10004
        fun createIntent(ctx: Context) = Intent(ctx, UpgradeSuperFormActivity::class.java)
    }
}
