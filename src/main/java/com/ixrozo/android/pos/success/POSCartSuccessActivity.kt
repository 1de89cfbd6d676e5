/*
 * Shows the success screen after a POS cart order, with the paid amount in the title and a button
 * that simply closes the screen. The order id and amount travel as intent extras written by
 * createIntent and read back under the same keys. onCreate adds a thin primary-coloured divider
 * and a bottom menu into the base layout's ll_container. The menu has two print actions: a PDF
 * that the Bluetooth view model generates and then opens, and a Bluetooth print screen whose
 * intent a separately built RechargeViewModel supplies.
 */
package com.ixrozo.android.pos.success

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.design.model.BottomMenuItem
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import app.common.feature.pdf.PdfViewer
import app.common.feature.pos.BluetoothViewModel
import com.ixrozo.common.extension.CurrencyFormatter
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.BaseSuccessActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.design.component.StaticBottomMenuComponent
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSCartSuccessActivity : BaseSuccessActivity() {

    companion object Launcher {

        /**
         * The keys "ORDER_ID" and "AMOUNT" must match the reads below; if an extra is absent, the
         * reads fall back to 0 and 0.0.
         */
        fun createIntent(context: Context, orderId: Int, amount: Double): Intent {
            with(Intent(context, POSCartSuccessActivity::class.java)) {

                putExtra("ORDER_ID", orderId)
                putExtra("AMOUNT", amount)
                return this
            }
        }
    }

    private val viewModel: BluetoothViewModel by viewModel()

    /**
     * Built lazily on the first loading state, so the dialog is not created while the activity is
     * being constructed.
     */
    private val presenter by lazy { LoadingDialog(this) }

    override fun getAnimationFile(): String = "lottie_paymentsuccess.json"

    override fun getDescription(): String = getString(R.string.label_pos_success_create_order_description)

    /**
     * The amount extra is formatted and prefixed with "Rp. ", so a missing extra shows a zero
     * amount rather than failing.
     */
    override fun getTitleText(): String = getString(R.string.label_pos_success_create_order_title, "Rp. ${CurrencyFormatter.format(intent.getDoubleExtra("AMOUNT", 0.0))}")

    override fun getPrimaryAction(): Pair<String, () -> Unit> = getString(R.string.label_new_record) to { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A bare View painted colorPrimary acts as a divider; its 2dp height is set when it is
        // added below.
        val view = View(this)
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))

        val component = StaticBottomMenuComponent(this)

        val printPdfItem = BottomMenuItem(getString(R.string.label_print_pdf), R.drawable.ic_payment_printpdf_color) {
            // Each tap calls generatePdf again and attaches a new observer tied to this activity's
            // lifecycle. On success, the pair's first and second values are handed to
            // PdfViewer.open, and a failure shows a generic error.
            viewModel.generatePdf(intent.getIntExtra("ORDER_ID", 0))
                .observe(this, Observer {
                    it ?: return@Observer

                    when (it) {
                        is Resource.Loading -> presenter.showLoading(it.isLoading)

                        is Resource.Success -> PdfViewer(this).open(this, it.data.first, it.data.second)

                        is Resource.Failure -> ErrorHandler.showError(this)
                    }
                })
        }

        val printBluetoothItem = BottomMenuItem(getString(R.string.label_print_bluetooth), R.drawable.ic_payment_printbluetooth_color) {
            // getDefaultAdapter returns null on devices without Bluetooth, so the print screen is
            // only started when an adapter exists.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter != null) {
                // A RechargeViewModel is created through the factory only to obtain the Bluetooth
                // print intent for this order.
                with(ViewModelFactory(application).create(RechargeViewModel::class.java)) {
                    startActivity(createBluetoothPrintIntent(this@POSCartSuccessActivity, intent.getIntExtra("ORDER_ID", 0)))
                }
            } else {
                ErrorHandler.showError(this, getString(R.string.label_bluetooth_not_available))
            }
        }

        component.setMenuItems(arrayOf(printPdfItem, printBluetoothItem))

        // Indices 1 and 2 place the divider and the menu right after the container's first child.
        // The divider has to go in first so that index 2 exists. The 2dp height is converted to
        // pixels, for example 6px at a density of 3.0.
        findViewById<LinearLayout>(R.id.ll_container).addView(view, 1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()))

        findViewById<LinearLayout>(R.id.ll_container).addView(component, 2, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

}
