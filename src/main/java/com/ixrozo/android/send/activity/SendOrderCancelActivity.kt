/*
 * Shows a list of cancel reasons for a shipment and submits the chosen reason with an optional
 * note. On create, the reason adapter is attached to the list and the reasons are observed.
 * Picking a reason enables the cancel button, which asks for confirmation before calling
 * submitCancel. The shipment id comes from the SHIP_ID extra set by newIntent, and the screen
 * closes once the view model reports success.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError as handleCommonError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.send.SendViewModel
import com.ixrozo.android.send.activity.model.CancelReason
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendOrderCancelActivity : AppCompatActivity() {

    // View model scoped to this activity, resolved on first access
    private val sendViewModel: SendViewModel by viewModel()

    /**
     * The selection callback sets the cancel button's enabled state from the current selection, so
     * the button stays disabled while no reason is chosen; the lambda can reference reasonAdapter
     * because it only runs after the lazy value exists.
     */
    private val reasonAdapter: ReasonAdapter by lazy {
        ReasonAdapter(ArrayList(), {
            findViewById<TextView>(R.id.tv_cancel).isEnabled = reasonAdapter.getSelectedReason() != null
        })
    }

    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    companion object {
        /**
         * The SHIP_ID extra written here is read back in submitCancel, so both must use the same
         * key.
         */
        fun newIntent(context: Context, shipId: String): Intent {
            return Intent(context, SendOrderCancelActivity::class.java)
                .putExtra("SHIP_ID", shipId)
        }
    }

    /**
     * Sends the shipment id, reason id and note text, then follows the returned stream: loading
     * toggles the dialog, success closes the screen, and failure goes to the shared error handler.
     */
    private fun submitCancel(reasonId: String) {
        sendViewModel.cancelOrder(
            intent.getStringExtra("SHIP_ID"),
            reasonId,
            findViewById<EditText>(R.id.et_note)?.text.toString()
        ).observe(this, Observer<Resource<Unit>?> { resource ->
            when (resource) {
                is Resource.Loading -> loadingDialog.setLoading(resource.isLoading)
                is Resource.Success -> {
                    // finish only schedules teardown, so the toast raised right after it is still
                    // shown.
                    finish()
                    Toast.makeText(this, "Pesanan dibatalkan", Toast.LENGTH_SHORT).show()
                }
                is Resource.Failure -> handleCommonError(resource.error)
            }
        })
    }

    /**
     * While loading, a placeholder layout covers cl_content; on success the adapter's items are
     * replaced with the fetched reasons.
     */
    private fun observeReasons() {
        sendViewModel.getCancelReasons().observe(this, Observer<Resource<List<CancelReason>>?> { resource ->
            when (resource) {
                is Resource.Loading -> if (resource.isLoading) {
                    findViewById<ConstraintLayout?>(R.id.cl_content)?.showLoading(R.layout.layout_loading_default_detail)
                } else {
                    findViewById<ConstraintLayout?>(R.id.cl_content)?.hideLoading()
                }
                is Resource.Success -> reasonAdapter.setItems(resource.data)
                is Resource.Failure -> handleCommonError(resource.error)
            }
        })
    }

    /**
     * setContentView must come before any findViewById call, and the adapter is attached before
     * observeReasons so fetched items land in a list that is already bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_order_cancel)
        setupToolbar()
        findViewById<RecyclerView>(R.id.rv_reason).adapter = reasonAdapter
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            ConfirmationDialog.create(
                this, ConfirmationDialogData(
                    "Pembatalan Pengiriman",
                    "Apakah Anda yakin untuk membatalkan pengiriman ini?",
                    btnYes = "BATALKAN",
                    btnNo = "TIDAK",
                    onYes = {
                        submitCancel(reasonAdapter.getSelectedReason()?.getReasonId().toString())
                    }
                )
            ).show()
        }
        observeReasons()
    }

    /**
     * Makes the toolbar's home arrow behave like the system back button.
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
}
