/*
 * Shows a form with an existing debtor's name and phone, saves edits, lets the user delete the
 * debtor, and serves as the base for the add screen. onCreate inflates the layout, calls setupForm
 * and wires the submit button to submitForm. Both of those methods are open, so a subclass can
 * change how the form is filled and saved while keeping the layout, toolbar and menu. The debtor
 * passed through newIntent is read back from the intent each time it is needed: for the prefill,
 * for the update id and for the delete id. Update and delete each observe a Resource stream from
 * the view model, show a loading dialog while it runs, and on success set RESULT_OK and finish.
 */
package com.ixrozo.android.pos.debt.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showError
import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.BadRequestError
import app.shared.common.SimpleTextWatcher
import app.core.ui.extensions.setClickListener
import app.feature.pos.debt.BluetoothViewModel
import app.pos.core.debt.presentation.model.Debtor as DebtorInfo2
import org.koin.androidx.viewmodel.ext.android.viewModel

open class POSDebtDebtorInfoActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_BUNDLE = "BUNDLE"

        /**
         * The debtor may be null, in which case the form starts empty and neither save nor delete
         * has an id to act on.
         */
        fun newIntent(context: Context, debtorInfo: DebtorInfo2?): Intent =
            Intent(context, POSDebtDebtorInfoActivity::class.java).apply {
                putExtra(EXTRA_BUNDLE, debtorInfo)
            }
    }

    /**
     * This property is private, so the add subclass declares and uses its own view model instead.
     */
    private val viewModel: BluetoothViewModel by viewModel()

    private val loadingHelper by lazy {
        LoadingDialog(this)
    }

    /**
     * On success the caller gets RESULT_OK with no data attached. On failure, the onFailed
     * callback given to handleError shows the message of a BadRequestError, and a generic error
     * for anything else.
     */
    private fun updateDebtor(id: Int, name: String, phone: String) {
        viewModel.updateDebtor(id, name, phone)
            .observe(this, object : Observer<Resource<Unit>?> {
                override fun onChanged(resource: Resource<Unit>?) {
                    resource?.run {
                        if (this is Resource.Loading) {
                            loadingHelper.setLoading(this.isLoading)
                        } else if (this is Resource.Success) {
                            setResult(RESULT_OK)
                            finish()
                        } else if (this is Resource.Failure) {
                            this@POSDebtDebtorInfoActivity.handleError(
                                this.error,
                                onFailed = { error ->
                                    if (error is BadRequestError) {
                                        this@POSDebtDebtorInfoActivity.showError(
                                            message = error.errorMessage
                                        )
                                    } else  {
                                        this@POSDebtDebtorInfoActivity.showError()
                                    }
                                }
                            )
                        }
                    }
                }
            })
    }

    private fun deleteDebtor() {
        // Without the extra from newIntent there is no id to delete, so this does nothing.
        // Delete is only offered through the menu, which the add subclass hides.
        val id = intent.getParcelableExtra<DebtorInfo2>(EXTRA_BUNDLE)?.id ?: return

        viewModel.deleteDebtor(id)
            .observe(this, object : Observer<Resource<Unit>?> {
                override fun onChanged(resource: Resource<Unit>?) {
                    resource?.run {
                        if (this is Resource.Loading) {
                            loadingHelper.setLoading(this.isLoading)
                        } else if (this is Resource.Success) {
                            // The "isDelete" extra lets the caller tell a delete apart from the
                            // plain RESULT_OK that an update returns; it is added to this
                            // activity's own intent, which still holds the debtor.
                            setResult(RESULT_OK, intent.putExtra("isDelete", true))
                            finish()
                        } else if (this is Resource.Failure) {
                            this@POSDebtDebtorInfoActivity.handleError(
                                this.error,
                                onFailed = { error ->
                                     if (error is BadRequestError) {
                                        this@POSDebtDebtorInfoActivity.showError(
                                            message = error.errorMessage
                                        )
                                    } else {
                                        this@POSDebtDebtorInfoActivity.showError()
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupForm and the click wiring, because both look up
        // etName, etPhone and btnSubmit.
        setContentView(R.layout.activity_pos_debt_debtor_info)
        setupToolbar()
        // This is a virtual call, so in the add subclass it runs that class's override, which
        // skips the prefill.
        setupForm()
        // submitForm is also open, so the same button updates the debtor here and creates a new
        // one in the add subclass.
        findViewById<TextView>(R.id.btnSubmit)?.setClickListener { submitForm() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // The item's action view is used as a custom button; if it is missing or is not a
        // TextView, the cast gives null and the label, icon and click handler below are all
        // skipped.
        val customerService =
            menu?.findItem(R.id.action_costumer_service)?.actionView as? TextView
        customerService.let {
            customerService?.text = "Hapus\nPelanggan"
            customerService?.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                ContextCompat.getDrawable(this, R.drawable.ic_common_action_delete_white),
                null
            )
            // A tap only opens a confirmation dialog, and deleteDebtor runs from that dialog's
            // onClick.
            customerService?.setOnClickListener {
                DialogHelper.confirm(
                    context = this,
                    config = ConfirmDialogConfig(
                        title = "Hapus Pelanggan",
                        message = "Semua transaksi di pelanggan ini akan ikut dihapus. Lanjutkan hapus pelanggan ?",
                        positiveText = "HAPUS",
                        negativeText = "BATAL",
                        onClick = {
                            deleteDebtor()
                        }
                    )
                ).show()
            }
        }
        return super.onCreateOptionsMenu(menu)
    }
    /**
     * The toolbar's up arrow behaves like the back button, and the event is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The listener is added before setText, so the prefill itself fires it: a debtor with the name
     * "Ali" enables submit at once, while an empty name leaves the enabled state untouched.
     */
    open fun setupForm() {
        findViewById<EditText>(R.id.etName).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                this@POSDebtDebtorInfoActivity.findViewById<TextView>(R.id.btnSubmit)?.apply {
                    val etName = this@POSDebtDebtorInfoActivity.findViewById<EditText>(R.id.etName)
                    isEnabled = etName?.text.toString().isNotEmpty()
                }
            }
        })

        intent.getParcelableExtra<DebtorInfo2>(EXTRA_BUNDLE)?.also {
            findViewById<EditText>(R.id.etName)?.setText(it.name)
            findViewById<EditText>(R.id.etPhone)?.setText(it.phone)
        }
    }

    /**
     * Without the debtor extra nothing is sent; the id always comes from the extra, and the form
     * only changes the name and phone.
     */
    open fun submitForm() {
        intent.getParcelableExtra<DebtorInfo2>(EXTRA_BUNDLE)?.also {
            val etName = findViewById<EditText>(R.id.etName)
            val etPhone = findViewById<EditText>(R.id.etPhone)
            updateDebtor(
                id = it.id,
                name = etName?.text.toString(),
                phone = etPhone?.text.toString()
            )
        }
    }
}
