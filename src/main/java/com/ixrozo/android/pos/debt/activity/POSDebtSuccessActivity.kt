/*
 * Shows the success screen after a debt order is created and adds a row of actions under it for
 * printing, PDF sharing and receipt-image sharing. The base success screen supplies the animation,
 * title, description and primary button through the overrides here, and onCreate inserts the
 * action row built by buildBottomView. The order id and amount come only from the launch intent
 * made by createIntent. Both view-model streams report Loading, Success and Failure states through
 * the one shared LoadingDialog.
 */
package com.ixrozo.android.pos.debt.activity

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.BaseSuccessActivity
import com.ixrozo.android.base.presentation.BitmapShareHelper
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.widget.dialog.ShareDialog
import core.module.app.share.ShareHelper
import app.feature.pos.debt.BluetoothViewModel
import com.ixrozo.common.extension.CurrencyFormatter
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSDebtSuccessActivity : BaseSuccessActivity() {

    /**
     * The Koin delegate resolves the view model on first access, and that view model serves both
     * the PDF and the receipt requests.
     */
    private val viewModel: BluetoothViewModel by viewModel()

    /**
     * Created lazily on the first Loading state, then reused by the PDF observer and
     * ShareBitmapObserver, so both drive the same dialog.
     */
    private val presenter: LoadingDialog by lazy {
        LoadingDialog(
            this
        )
    }

    /**
     * Inflated with a null parent, so the layout params come from the addView call in onCreate
     * rather than from the XML root.
     */
    private fun buildBottomView(): View {
        return LayoutInflater.from(this)
            .inflate(R.layout.layout_pos_debt_success_bottom, null, false).apply {
                findViewById<TextView>(R.id.tv_bluetooth)?.setOnClickListener {
                    // A null default adapter means the device has no Bluetooth, so the user gets a
                    // message instead of the printer picker.
                    if (BluetoothAdapter.getDefaultAdapter() != null) {
                        startActivity(
                            POSDebtPrintDeviceActivity.createIntent(
                                this@POSDebtSuccessActivity,
                                intent.getIntExtra(ORDER_ID, 0)
                            )
                        )
                    } else {
                        val message = getString(R.string.label_bluetooth_not_available)
                        ErrorHandler.showMessage(this@POSDebtSuccessActivity, message)
                    }
                }

                findViewById<TextView>(R.id.tv_pdf)?.setOnClickListener {
                    // Every tap requests the PDF again and attaches another observer scoped to
                    // this activity's lifecycle.
                    viewModel.getDebtPdf(
                        intent.getIntExtra(ORDER_ID, 0)
                    ).observe(this@POSDebtSuccessActivity, Observer { resource ->
                        when (resource) {
                            is Resource.Loading -> {
                                presenter.setLoading(resource.isLoading)
                            }
                            is Resource.Success -> {
                                // Splits the success data into three parts, and the middle Pair
                                // becomes a one-entry map for ShareHelper.
                                val (path, startingEndingPair, url) = resource.data
                                val helper = ShareHelper(this@POSDebtSuccessActivity)
                                helper.share(
                                    this@POSDebtSuccessActivity,
                                    path,
                                    mapOf(startingEndingPair),
                                    url
                                )
                            }
                            is Resource.Failure -> {
                                ErrorHandler.showMessage(this@POSDebtSuccessActivity)
                            }
                        }
                    })
                }

                // The receipt is requested as soon as the row is built, not on a tap, and the
                // observer gets this inflated row so it can wire the share buttons.
                viewModel.getDebtReceipt(
                    intent.getIntExtra(ORDER_ID, 0)
                ).observe(this@POSDebtSuccessActivity, ShareBitmapObserver(view = this))
            }
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val AMOUNT = "AMOUNT"

        /**
         * Callers must use this builder, because the keys are private and getDescription and the
         * click handlers read only these two extras.
         */
        fun createIntent(context: Context, orderId: Int, amount: Double): Intent {
            return Intent(context, POSDebtSuccessActivity::class.java).apply {
                putExtra(ORDER_ID, orderId)
                putExtra(AMOUNT, amount)
            }
        }
    }

    override fun getAnimationFile() = "lottie_paymentsuccess.json"

    override fun getTitleText(): String {
        return getString(R.string.label_pos_debt_success_create_order_title)
    }

    override fun getDescription(): String {
        // If the extra is missing, the amount falls back to 0.0 and the screen shows a zero
        // amount.
        val amount = intent.getDoubleExtra(AMOUNT, 0.0)
        return getString(
            R.string.label_pos_debt_success_create_order_description,
            "Rp " + CurrencyFormatter.format(amount)
        )
    }

    override fun getPrimaryButton(): Pair<String, (() -> Unit)> {
        return "SELESAI" to {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bottom actions go right after the first child of the content layout.
        findViewById<LinearLayout>(R.id.ll_container).apply {
            // Index 1 needs the container to already hold at least one child, otherwise addView
            // throws.
            addView(
                buildBottomView(),
                1,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Declared inner so it can use the activity's presenter and context, and it keeps the action
     * row to find the share buttons in it.
     */
    private inner class ShareBitmapObserver(private val view: View) : Observer<Resource<Bitmap>> {
        override fun onChanged(resource: Resource<Bitmap>) {
            renderShareResult(resource)
        }

        private fun renderShareResult(resource: Resource<Bitmap>) {
            when (resource) {
                is Resource.Loading -> {
                    presenter.setLoading(resource.isLoading)
                }
                is Resource.Success -> {
                    // The two share buttons get their listeners only here, so this code wires them
                    // only after the receipt bitmap has loaded, and each listener keeps this
                    // bitmap.
                    val bitmap = resource.data
                    view.findViewById<TextView>(R.id.tv_share_whatsapp)
                        ?.setOnClickListener {
                            BitmapShareHelper.shareToWhatsApp(
                                this@POSDebtSuccessActivity,
                                bitmap
                            )
                        }
                    view.findViewById<TextView>(R.id.tv_share)?.setOnClickListener {
                        // The dialog shares the receipt as JPEG with a fixed caption, and a new
                        // dialog is built on every tap.
                        val dialog = ShareDialog(
                            this@POSDebtSuccessActivity,
                            ShareDialog.Config(
                                mimeType = "image/jpeg",
                                bitmap = bitmap,
                                text = "Dikirim dari aplikasi SampleApp\nhttps://sampleapp.example"
                            )
                        )
                        dialog.show()
                    }
                }
                is Resource.Failure -> {
                    // Unlike the PDF path, which shows a generic message, this path passes the
                    // actual throwable to the error handler.
                    ErrorHandler.showError(
                        this@POSDebtSuccessActivity,
                        resource.throwable
                    )
                }
            }
        }
    }
}
