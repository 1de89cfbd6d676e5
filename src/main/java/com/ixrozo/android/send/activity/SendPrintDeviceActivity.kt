/*
 * Lists the phone's paired Bluetooth devices so the user can pick one to print an order. Each
 * onStart checks the adapter. With no adapter it shows an error with a retry. With Bluetooth off
 * it asks the system to turn it on under request code 1001. Otherwise it observes paired devices
 * from BluetoothViewModel. Tapping a device opens the print preview with the order id from the
 * launch intent.
 */
package com.ixrozo.android.send.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.ext.handle
import com.ixrozo.android.arch.extension.clearState as hide
import com.ixrozo.android.arch.extension.clearState as show
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLayout
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.util.setup

import app.module.pos.printer.presentation.adapter.PrintDeviceAdapter
import app.module.pos.printer.presentation.model.PairedDevice
import app.common.feature.pos.BluetoothViewModel

import kotlinx.android.synthetic.main.activity_pos_debt_print_device.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class SendPrintDeviceActivity: AppCompatActivity() {

    private val bluetoothViewModel: BluetoothViewModel by viewModel()

    /**
     * Built lazily on first use in onCreate, with the activity as context. The click lambda
     * receives the tapped device's string and passes it to openPrintPreview.
     */
    private val deviceAdapter: PrintDeviceAdapter by lazy {
        PrintDeviceAdapter(this, ArrayList()) {
            openPrintPreview(it)
        }
    }

    companion object {
        /**
         * The "ORDER_ID" key must match the key read in openPrintPreview, which falls back to 0
         * when the extra is missing.
         */
        fun createIntent(context: Context, orderId: Int): Intent {
            return Intent(context, SendPrintDeviceActivity::class.java).putExtra(
                "ORDER_ID",
                orderId
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pos_debt_print_device)
        setup()

        rv_paired_devices.layoutManager = LinearLayoutManager(this)
        rv_paired_devices.adapter = deviceAdapter
        rv_paired_devices.addItemDecoration(DividerItemDecoration(this, 1))


        deviceAdapter.setEmptyState(
            EmptyStateModel(
                image = R.drawable.il_still_printertidakditemukanglobal,
                title = R.string.label_bluetooth_printer_not_found_title,
                desc = R.string.label_bluetooth_printer_not_found_description,
                action = R.string.label_add_printer_connection,
                onAction = { openBluetoothSettings() }
            )
        )
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun checkBluetoothState() {

        // The loading layout stays up while the enable request is pending, until onActivityResult
        // clears it.
        cl_parent.showLayout(R.layout.layout_loading_default_detail)

        // getDefaultAdapter returns null when the device has no Bluetooth support. That case ends
        // with an error whose retry reruns this whole check.
        val bluetooth: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetooth == null) {
            cl_parent.hide()
            cl_parent.showError {
                message = getString(R.string.label_bluetooth_not_activated)
                retry {
                    cl_parent.show()
                    checkBluetoothState()
                }
            }
            return
        }
        if (!bluetooth.isEnabled) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // onActivityResult matches on 1001. The user's answer in the system dialog decides
            // whether devices are loaded.
            startActivityForResult(enableIntent, 1001)
        } else {
            cl_parent.hide()
            observeDevices()
        }
    }

    private fun observeDevices() {
        // Each call observes the LiveData returned by getPairedDevices, bound to this activity's
        // lifecycle.
        bluetoothViewModel.getPairedDevices().observe(this, Observer {
            when (it) {
                is Resource.Success -> showDevices(it.data)
                is Resource.Failure -> showError(it.error)
                // 1 while loading, 0 once loading is done
                is Resource.Loading -> deviceAdapter.setState(if (it.isLoading) 1 else 0)
            }
        })
    }

    private fun openPrintPreview(it: String) {
        startActivity(
            SendPrintPreviewActivity.createIntent(
                this,
                intent.getIntExtra("ORDER_ID", 0), it
            )
        )
    }

    private fun showError(it: Throwable) {
        handle(it) {
            // 2 puts the list into its error state
            deviceAdapter.setState(2)
            // On retry, the list is fetched and observed again through observeDevices.
            deviceAdapter.setOnRetryListener {
                observeDevices()
            }
        }
    }

    private fun showDevices(data: List<PairedDevice>) {
        // The add-connection button appears only when at least one device is listed. An empty list
        // falls back to the adapter's empty state, whose action also opens Bluetooth settings.
        btn_add_connection.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE

        btn_add_connection.setOnClickListener {
            openBluetoothSettings()
        }

        // Clearing before adding makes each Success replace the list rather than append to it.
        deviceAdapter.clearItems()
        deviceAdapter.addItems(data)
        deviceAdapter.notifyDataSetChanged()
    }

    private fun openBluetoothSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
        startActivity(intent)
    }

    /**
     * The check runs in onStart, not onCreate, so it repeats whenever the activity becomes visible
     * again, for example after returning from Bluetooth settings.
     */
    override fun onStart() {
        super.onStart()

        checkBluetoothState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            1001 -> when (resultCode) {
                // The user turned Bluetooth on, so the loading state is cleared and the devices
                // load.
                Activity.RESULT_OK -> {
                    cl_parent.hide()
                    observeDevices()
                }

                // The user refused to enable Bluetooth. This shows the same error and retry as a
                // missing adapter, and the retry prompts again if Bluetooth is still off.
                Activity.RESULT_CANCELED -> {
                    cl_parent.hide()
                    cl_parent.showError {
                        message = getString(R.string.label_bluetooth_not_activated)
                        retry {
                            cl_parent.show()
                            checkBluetoothState()
                        }
                    }
                }
            }
        }
    }
}
