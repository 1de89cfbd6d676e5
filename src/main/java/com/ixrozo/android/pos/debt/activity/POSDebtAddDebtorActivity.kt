/*
 * Reuses the debtor form screen to create a new debtor instead of editing one. The base onCreate
 * builds the layout and calls the overridden setupForm, and the submit button calls the overridden
 * submitForm. That method sends the name and phone to this class's own view model and handles each
 * Resource it emits by type. On success it returns the new Debtor to the caller under "debtor"
 * and, unless started in select mode, also opens that debtor's history detail. The base class's
 * delete menu entry is hidden here because there is no saved debtor yet.
 */
package com.ixrozo.android.pos.debt.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.Menu
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showError
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.common.error.http.BadRequestError
import app.shared.common.SimpleTextWatcher
import app.pos.core.debt.DebtorsViewModel as AddDebtorViewModel
import app.pos.core.debt.presentation.model.Debtor
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSDebtAddDebtorActivity : POSDebtDebtorInfoActivity() {
    companion object {
        private const val EXTRA_SELECT_MODE = "SELECT_MODE"

        /**
         * A selectMode of true means the caller only wants the created Debtor back, while false
         * also opens its history detail after saving; no debtor extra is put, so the form starts
         * empty.
         */
        fun newIntent(context: Context, selectMode: Boolean): Intent =
            Intent(context, POSDebtAddDebtorActivity::class.java).apply {
                putExtra(EXTRA_SELECT_MODE, selectMode)
            }
    }

    /**
     * This is separate from the base class's private view model, which handles update and delete;
     * this one creates debtors.
     */
    private val viewModel: AddDebtorViewModel by viewModel()

    /**
     * The dialog is distinct from the base class's private one and is only built when the first
     * Loading update arrives.
     */
    private val loadingHelper by lazy {
        LoadingDialog(this)
    }

    private fun addDebtor() {
        val etName = findViewById<EditText>(R.id.etName)
        val name = etName?.text.toString()
        val etPhone = findViewById<EditText>(R.id.etPhone)
        // Both fields are read at the moment of submit, and a null emission is ignored by the safe
        // call before run.
        viewModel.addDebtor(name, etPhone?.text.toString())
            .observe(this, object : Observer<Resource<Debtor>?> {
                override fun onChanged(resource: Resource<Debtor>?) {
                    resource?.run {
                        if (this is Resource.Loading) {
                            loadingHelper.setLoading(this.isLoading)
                        } else if (this is Resource.Success) {
                            // The result intent is this activity's own launch intent with the
                            // debtor added, so it still carries the select-mode flag as well.
                            setResult(RESULT_OK, intent.putExtra("debtor", this.data))
                            finish()
                            // finish() does not stop this method, so the detail screen is still
                            // started; with newIntent(context, false) the caller gets RESULT_OK
                            // and the user lands on the new debtor's history.
                            if (!intent.getBooleanExtra(EXTRA_SELECT_MODE, false))
                                startActivity(
                                    POSDebtHistoryDetailActivity.createIntent(
                                        this@POSDebtAddDebtorActivity,
                                        this.data.id
                                    )
                                )
                        } else if (this is Resource.Failure) {
                            // The handler checks the failure's own error, not the one it is given
                            val error = this.error
                            this@POSDebtAddDebtorActivity.handleError(
                                error,
                                onFailed = {
                                    if (error is BadRequestError) {
                                        this@POSDebtAddDebtorActivity.showError(
                                            message = error.errorMessage
                                        )
                                    } else {
                                        this@POSDebtAddDebtorActivity.showError()
                                    }
                                }
                            )
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLauncher.handleResult(requestCode, resultCode, data)
    }

    /**
     * This override does not call super, so the base prefill from the debtor extra never runs; it
     * only sets the enable rule on the name field and the save label.
     */
    override fun setupForm() {
        findViewById<EditText>(R.id.etName).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                this@POSDebtAddDebtorActivity.findViewById<TextView>(R.id.btnSubmit)?.apply {
                    val etName = this@POSDebtAddDebtorActivity.findViewById<EditText>(R.id.etName)
                    // Only the name decides whether submit is enabled, so deleting the last
                    // character of the name disables it whatever the phone holds.
                    isEnabled = etName?.text.toString().isNotEmpty()
                }
            }
        })

        findViewById<TextView>(R.id.btnSubmit)?.apply {
            text = getString(R.string.label_save)
        }
    }

    override fun submitForm() {
        addDebtor()
    }

    /**
     * This hides the item whose action view the base class turns into the delete button, so delete
     * cannot be reached from the add screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.action_costumer_service)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
