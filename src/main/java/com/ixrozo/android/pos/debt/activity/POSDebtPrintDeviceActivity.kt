/*
 * Lists the phone's paired Bluetooth devices so the user can choose a printer for a debt order,
 * then opens a print preview for that device. Each time the screen starts, it shows a loading
 * overlay and asks the user to turn Bluetooth on if it is off. It subscribes to the view model's
 * paired-device list only once Bluetooth is on. Loading, success and failure results then drive
 * the adapter's state and items. The order id comes in as an intent extra set by createIntent and
 * is passed unchanged to the preview, together with the MAC of the chosen device.
 */
package com.ixrozo.android.pos.debt.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.module.pos.printer.presentation.adapter.PrintDeviceAdapter
import app.module.pos.printer.presentation.model.PairedDevice
import app.common.feature.pos.BluetoothViewModel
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
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSDebtPrintDeviceActivity : AppCompatActivity() {

    private val viewModel: BluetoothViewModel by viewModel()

    /**
     * Built lazily on first use, after the activity exists. Tapping a device row calls openPreview
     * with that device's MAC.
     */
    private val adapter: PrintDeviceAdapter by lazy {
        PrintDeviceAdapter(this, arrayListOf(), ::openPreview)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_print_device)

        setupToolbar()

        findViewById<RecyclerView>(R.id.rv_paired_devices).apply {
            layoutManager = LinearLayoutManager(this@POSDebtPrintDeviceActivity)
            adapter = this@POSDebtPrintDeviceActivity.adapter
            addItemDecoration(DividerItemDecoration(this@POSDebtPrintDeviceActivity, 1))
        }

        // Registers the empty-state view, whose action button opens the system Bluetooth settings
        // so the user can pair a printer.
        adapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_still_printertidakditemukanglobal,
                R.string.label_bluetooth_printer_not_found_title,
                R.string.label_bluetooth_printer_not_found_description,
                R.string.label_add_printer_connection,
                { openBluetoothSettings() }
            )
        )
    }

    /**
     * Running the check in onStart, not onCreate, repeats it whenever the screen comes back to the
     * foreground, such as after pairing a printer in Settings.
     */
    override fun onStart() {
        super.onStart()
        checkBluetoothAndLoad()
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the request code of the Bluetooth enable prompt
        if (requestCode == 1001) {
            // On OK, the overlay shown by checkBluetoothAndLoad is removed and devices are
            // observed. On cancel, the overlay is replaced by an error whose retry runs the whole
            // check again, which prompts the user once more.
            if (resultCode == Activity.RESULT_OK) {
                findViewById<ConstraintLayout>(R.id.cl_parent)
                    .hideLoading()

                observeDevices()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                findViewById<ConstraintLayout>(R.id.cl_parent).run {
                    hideLoading()

                    showError {
                        message(getString(R.string.label_bluetooth_not_activated))
                        onRetry {
                            findViewById<ConstraintLayout>(R.id.cl_parent)
                                .hideError()

                            checkBluetoothAndLoad()
                        }
                    }
                }
            }
        }
    }

    private fun checkBluetoothAndLoad() {
        findViewById<ConstraintLayout>(R.id.cl_parent)
            .showLoading(R.layout.layout_loading_default_detail)

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (!bluetoothAdapter.isEnabled) {
            // The request code 1001 must match the value that onActivityResult checks.
            startActivityForResult(
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                1001
            )
        } else {
            findViewById<ConstraintLayout>(R.id.cl_parent)
                .hideLoading()

            observeDevices()
        }
    }

    private fun observeDevices() {
        viewModel.getPairedDevices().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // The adapter state is an integer: 1 while loading and 0 once loading stops.
                    // showLoadError sets it to 2.
                    adapter.setState(if (it.isLoading) 1 else 0)
                }
                is Resource.Success -> {
                    showDevices(it.data)
                }
                is Resource.Failure -> {
                    showLoadError(it.error)
                }
            }
        })
    }

    private fun showDevices(data: List<PairedDevice>) {
        // The add-connection button appears only when at least one device exists. For example, an
        // empty list sets it to GONE, and the adapter's empty-state button offers the same action.
        findViewById<IxrozoButton>(R.id.btn_add_connection).visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<IxrozoButton>(R.id.btn_add_connection).setOnClickListener { openBluetoothSettings() }

        adapter.apply {
            // Clearing before adding replaces the list on each emission. Without the clear, a
            // second emission would append duplicates.
            clearItems()
            addItems(data)
            notifyDataSetChanged()
        }
    }

    private fun openBluetoothSettings() {
        startActivity(
            Intent().apply {
                action = Settings.ACTION_BLUETOOTH_SETTINGS
            }
        )
    }

    private fun showLoadError(error: Throwable) {
        // The block passed to handleError puts the adapter in state 2 and sets a retry that calls
        // observeDevices directly, without checking Bluetooth again.
        handleError(
            error,
            {
                adapter.setState(2)
                adapter.setOnRetryListener { observeDevices() }
            }
        )
    }

    /**
     * If the ORDER_ID extra is missing, the order id falls back to 0.
     */
    private fun openPreview(deviceMac: String) {
        startActivity(
            POSDebtPrintPreviewActivity.newIntent(
                this,
                intent.getIntExtra("ORDER_ID", 0),
                deviceMac
            )
        )
    }

    companion object Launcher {
        /**
         * The ORDER_ID key written here must match the key that openPreview reads.
         */
        fun createIntent(context: Context, orderId: Int): Intent {
            return Intent(context, POSDebtPrintDeviceActivity::class.java)
                .putExtra("ORDER_ID", orderId)
        }
    }
}
