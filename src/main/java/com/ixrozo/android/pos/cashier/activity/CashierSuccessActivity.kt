/*
 * Confirms that a cashier record was created, showing the amount rounded up and a finish button
 * through the BaseSuccessActivity hooks. For records of type "sales", onCreate also inserts a 2dp
 * divider and a bottom menu with two print actions. The PDF action asks BluetoothViewModel for
 * print data by ORDER_ID and hands it to the HTML printer, showing a loading dialog meanwhile. The
 * Bluetooth action starts the print screen returned by RechargeViewModel, but only when the device
 * reports a Bluetooth adapter. createIntent supplies the ORDER_ID, AMOUNT and TYPE extras.
 */
package com.ixrozo.android.pos.cashier.activity

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.base.presentation.BaseSuccessActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.design.component.StaticBottomMenuComponent
import com.ixrozo.design.model.BottomMenuItem as StaticBottomMenuItem
import com.ixrozo.common.extension.formatCurrency as formatForPrice
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import lib.common.pos.print.HtmlPrinter as PdfPrintHelper
import app.feature.pos.cashier.BluetoothViewModel
import kotlinx.android.synthetic.main.activity_success.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class CashierSuccessActivity : BaseSuccessActivity() {
    private val viewModel: BluetoothViewModel by viewModel()
    /**
     * The dialog is created lazily, on the first PDF loading emission.
     */
    private val loadingHelper by lazy {
        LoadingDialog(this)
    }
    override fun getTitleText() = "Pencatatan Berhasil"
    /**
     * The amount is rounded up before formatting; for example, 12500.4 is shown as 12501. A
     * missing AMOUNT shows 0.
     */
    override fun getMessage() = "Pencatatan sebesar Rp. ${Math.ceil(intent.getDoubleExtra("AMOUNT", 0.0)).formatForPrice()} berhasil dibuat."
    override fun getAnimationAsset() = "lottie_paymentsuccess.json"
    override fun getActionButton(): Pair<String, () -> Unit> = getString(R.string.button_finish) to {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val line = View(this).apply {
            setBackgroundColor(ContextCompat.getColor(this@CashierSuccessActivity, R.color.colorPrimary))
        }
        val menu = StaticBottomMenuComponent(this)
        val menuItems = mutableListOf<StaticBottomMenuItem>()
        menuItems.add(
            StaticBottomMenuItem(
                getString(R.string.label_print_pdf),
                R.drawable.ic_payment_printpdf_color,
                {
                    // Each tap calls getPdfPrintData again and attaches a new observer. A missing
                    // ORDER_ID is sent as 0.
                    viewModel.getPdfPrintData(intent.getIntExtra("ORDER_ID", 0)).observe(this, Observer {
                        // Inside apply, this refers to the Resource, which is why the activity is
                        // named explicitly with this@CashierSuccessActivity.
                        it?.apply {
                            // The data is a triple. The first and third parts go to print
                            // unchanged, while the second is a header pair merged with a text/html
                            // Content-Type.
                            when (it) {
                                is Resource.Loading -> loadingHelper.setLoading(it.isLoading)
                                // The document is requested with its own header plus an HTML content type
                                is Resource.Success -> PdfPrintHelper(this@CashierSuccessActivity).print(this@CashierSuccessActivity, it.data.first, mapOf(it.data.second, "Content-Type" to "text/html"), it.data.third)
                                is Resource.Failure -> this@CashierSuccessActivity.showErrorMessage()
                            }
                        }
                    })
                }
            )
        )
        menuItems.add(
            StaticBottomMenuItem(
                getString(R.string.label_print_bluetooth),
                R.drawable.ic_payment_printbluetooth_color,
                {
    
                    // getDefaultAdapter returns null on devices without Bluetooth, and the user
                    // gets an error message instead.
                    if (BluetoothAdapter.getDefaultAdapter() != null) {
                        // RechargeViewModel is built directly through ViewModelFactory on each
                        // tap, not through the viewModel delegate.
                        val rechargeViewModel = ViewModelFactory(application).create(RechargeViewModel::class.java)
                        startActivity(rechargeViewModel.getBluetoothPrintIntent(this, intent.getIntExtra("ORDER_ID", 0)))
                    } else {
                        this@CashierSuccessActivity.showErrorMessage(this@CashierSuccessActivity.getString(R.string.label_bluetooth_not_available))
                    }
                    
                }
            )
        )
        // The menu lists PDF printing first and Bluetooth printing second, in the order the items
        // were added.
        menu.setMenuItems(menuItems.toTypedArray())
        // The separator and print menu are only shown for sales records
        if (intent.getStringExtra("TYPE") == "sales") {
            ll_container.apply {
                // The divider goes at child index 1, with the menu directly below it at index 2.
                // Its 2dp height is converted to pixels, for example 6px at density 3.
                addView(line, 1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, this@CashierSuccessActivity.resources.displayMetrics).toInt()))
                addView(menu, 2, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }
    
    companion object {
        /**
         * TYPE decides whether the print menu is shown; only "sales" adds it.
         */
        fun createIntent(context: Context, orderId: Int, amount: Double, type:String) =
            Intent(context, CashierSuccessActivity::class.java)
                .putExtra("ORDER_ID", orderId)
                .putExtra("AMOUNT", amount)
                .putExtra("TYPE", type)
    }
}
