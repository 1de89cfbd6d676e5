/*
 * Shows an order's code, date and time in a header, then lists the phone's paired Bluetooth
 * devices so the user can pick one to print that order's receipt. Every start runs
 * checkBluetoothAndLoad, which either shows an error, loads the order, or asks the system to turn
 * Bluetooth on and continues in onActivityResult. The device list is only set up and observed
 * after the order detail loads successfully. The order id always comes from the launching intent's
 * "ORDER_ID" extra, read with a default of 0.
 */
package com.ixrozo.android.pos.print.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import app.common.feature.pos.BluetoothViewModel
import app.module.pos.order.domain.model.OrderDetail
import app.module.pos.printer.presentation.adapter.PrintDeviceAdapter
import app.module.pos.printer.presentation.model.PairedDevice
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.base.presentation.formatDateParts
import com.ixrozo.android.base.presentation.formatTimeParts
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.design.component.OrderQuantityHeaderComponent
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSPrintDeviceActivity : AppCompatActivity() {
    companion object Launcher {
        /**
         * Stores the order id under "ORDER_ID", the same key every later getIntExtra call in this
         * activity reads.
         */
        fun newIntent(context: Context, orderId: Int): Intent {
            val intent = Intent(context, POSPrintDeviceActivity::class.java)
            intent.putExtra("ORDER_ID", orderId)
            return intent
        }
    }

    private val viewModel by viewModel<BluetoothViewModel>()

    /**
     * Built on first use, which is the setEmptyState call in onCreate; a tapped row hands its
     * device address to navigateToDevice.
     */
    private val adapter by lazy {
        PrintDeviceAdapter(this, mutableListOf(), { address ->
            navigateToDevice(address)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_print_device)

        setupToolbar()

        // When the device list is empty, the adapter's empty state offers a button that opens the
        // system Bluetooth settings.
        adapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_still_printertidakditemukanglobal,
                R.string.label_bluetooth_printer_not_found_title,
                R.string.label_bluetooth_printer_not_found_description,
                R.string.label_add_printer_connection
            ) {
                openBluetoothSettings()
            }
        )

    }

    /**
     * Runs on every start, so the check and load repeat whenever the activity becomes visible
     * again, for example after returning from the Bluetooth settings screen.
     */
    override fun onStart() {
        super.onStart()

        checkBluetoothAndLoad()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1001 is the request code used when checkBluetoothAndLoad asks the user to enable
        // Bluetooth.
        if (requestCode == 1001) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    findViewById<ConstraintLayout>(R.id.cl_parent).hideLoading()
                    loadOrderDetail(intent.getIntExtra("ORDER_ID", 0))
                }
                // The user declined to enable Bluetooth; retry hides the error and runs the whole
                // check again, which may show the enable request once more.
                Activity.RESULT_CANCELED -> {
                    findViewById<ConstraintLayout>(R.id.cl_parent).hideLoading()

                    findViewById<ConstraintLayout>(R.id.cl_parent).showError {
                        message(getString(R.string.label_bluetooth_not_activated))
                        onRetry {
                            findViewById<ConstraintLayout>(R.id.cl_parent).hideError()
                            checkBluetoothAndLoad()
                        }
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    /**
     * Shows the loading layout first, then takes one of three paths: no adapter, enabled, or not
     * enabled.
     */
    private fun checkBluetoothAndLoad() {
        findViewById<ConstraintLayout>(R.id.cl_parent).showLoading(R.layout.layout_loading_default_detail)

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // getDefaultAdapter returns null when the device has no Bluetooth; this shows the same
        // "not activated" message with a retry.
        if (bluetoothAdapter == null) {
            findViewById<ConstraintLayout>(R.id.cl_parent).hideLoading()
            findViewById<ConstraintLayout>(R.id.cl_parent).showError {
                message(getString(R.string.label_bluetooth_not_activated))
                onRetry {
                    findViewById<ConstraintLayout>(R.id.cl_parent).hideError()
                    checkBluetoothAndLoad()
                }
            }
            return
        }
        if (bluetoothAdapter.isEnabled) {
            findViewById<ConstraintLayout>(R.id.cl_parent).hideLoading()

            loadOrderDetail(intent.getIntExtra("ORDER_ID", 0))
        } else {
            // The loading layout stays up here until onActivityResult hides it.
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1001)
        }
    }

    private fun loadOrderDetail(id: Int) {
        // Observes with this activity as lifecycle owner, so updates stop when it is destroyed;
        // each call attaches another observer to whatever getOrderDetail returns.
        viewModel.getOrderDetail(id).observe(this, object : Observer<Resource<OrderDetail>> {
            override fun onChanged(resource: Resource<OrderDetail>) {
                when (resource) {
                    is Resource.Loading -> if (resource.isLoading) findViewById<ConstraintLayout>(R.id.cl_parent).showLoading(R.layout.layout_loading_default_detail) else findViewById<ConstraintLayout>(R.id.cl_parent).hideLoading()
                    is Resource.Success<OrderDetail> -> {
                        showOrderDetail(resource.data)
                    }
                    is Resource.Failure -> {
                        showOrderError(resource.error)
                    }
                }
            }
        })
    }

    private fun observePairedDevices() {
        viewModel.getPairedDevices().observe(this, object : Observer<Resource<List<PairedDevice>>> {
            override fun onChanged(resource: Resource<List<PairedDevice>>) {
                when (resource) {
                    is Resource.Loading -> adapter.setState(if (resource.isLoading) 1 else 0)
                    is Resource.Success<List<PairedDevice>> -> showDevices(resource.data)
                    is Resource.Failure -> showPairedDevicesError(resource.error)
                }
            }
        })
    }

    private fun showOrderError(throwable: Throwable) {
        // handleError receives a block that shows an error view whose retry reloads the same order
        // id.
        handleError(throwable, {
            findViewById<ConstraintLayout>(R.id.cl_parent).showError {
                onRetry {
                    findViewById<ConstraintLayout>(R.id.cl_parent).hideError()
                    loadOrderDetail(intent.getIntExtra("ORDER_ID", 0))
                }
            }
        })
    }

    private fun showOrderDetail(orderDetail: OrderDetail) {
        val orderSummary = orderDetail

        findViewById<OrderQuantityHeaderComponent>(R.id.order_quantity_header)
            .setOrderInfo(
                orderSummary.orderCode.ifEmpty { "-" },
                formatDateParts(DateTime(orderSummary.createdAt), this).first,
                formatTimeParts(DateTime(orderSummary.createdAt), this).second,
                ""
            )

        findViewById<RecyclerView>(R.id.rv_paired_devices).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rv_paired_devices).setAdapter(adapter)
        // Each successful load calls this method again, so the divider is added only once to keep
        // dividers from stacking.
        if (findViewById<RecyclerView>(R.id.rv_paired_devices).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_paired_devices).addItemDecoration(DividerItemDecoration(this, 1))
        }

        // Paired devices are requested only after the order header is filled in.
        observePairedDevices()
    }

    private fun showPairedDevicesError(throwable: Throwable) {
        handleError(throwable, {
            // error state with a retry that reloads the paired devices
            adapter.setState(2)
            adapter.setOnRetryListener {
                // Retry starts a fresh observation of the paired devices.
                observePairedDevices()
            }
        })
    }

    private fun showDevices(devices: List<PairedDevice>) {
        // The add-connection button shows only when at least one device is listed; with no
        // devices, the adapter's empty state offers the same action.
        findViewById<IxrozoButton>(R.id.btn_add_connection).setVisibility(if (devices.isNotEmpty()) View.VISIBLE else View.GONE)
        findViewById<IxrozoButton>(R.id.btn_add_connection).setOnClickListener {
            openBluetoothSettings()
        }

        // Clearing before adding replaces the list instead of appending, so repeated results never
        // duplicate rows.
        adapter.clearItems()
        adapter.addItems(devices)
        adapter.refresh()
    }

    private fun openBluetoothSettings() {
        val intent = Intent()
        // This is the value of the standard Settings.ACTION_BLUETOOTH_SETTINGS action.
        intent.action = "android.settings.BLUETOOTH_SETTINGS"
        startActivity(intent)
    }

    private fun navigateToDevice(address: String) {
        // The factory builds a RechargeViewModel from the application, and it is used only to
        // create the print-receipt intent for this order id and the tapped device address.
        val factory = ViewModelFactory(
            application
        )
        val rechargeViewModel = factory.create(
            RechargeViewModel::class.java
        )

        startActivity(
            rechargeViewModel.createPrintReceiptIntent(
                this,
                intent.getIntExtra("ORDER_ID", 0),
                address
            )
        )
    }
}
