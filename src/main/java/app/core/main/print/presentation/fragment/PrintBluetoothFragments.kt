/*
 * Takes an order's receipt to a Bluetooth printer in three fragments. PrintBluetoothFragment lists
 * the paired printers; a tap fetches the order and starts PrintBluetoothSettingNominalActivity
 * with the order's total and product name. The nominal fragment accepts a selling price no lower
 * than what was paid and starts PrintBluetoothConfirmActivity. The confirm fragment fetches the
 * receipt at that price, shows it and prints it. Each fragment reads its values from arguments
 * that its companion's factory puts in through Factory.with, so a factory's keys must match the
 * ones the fragment reads.
 */
package app.core.main.print.presentation.fragment

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.main.print.PrintInvoiceViewModel
import app.module.pos.printer.presentation.adapter.PrintDeviceAdapter
import app.pos.core.bluetooth.printer.receipt.DebtPrinter
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.print.presentation.activity.PrintBluetoothConfirmActivity
import com.ixrozo.android.print.presentation.activity.PrintBluetoothSettingNominalActivity
import com.ixrozo.common.extension.formatCurrency
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The factory that each print screen's fragment is made by. */
class Factory<F : Fragment>(private val make: () -> F) {
    /**
     * Builds a new fragment through make and sets its arguments from the pairs; a null value goes
     * in as null, so a fragment that reads it with !! throws.
     */
    internal fun with(vararg args: Pair<String, Any?>): F = make().apply { arguments = bundleOf(*args) }
}

/**
 * The printers paired with this device (Bluetooth turned on first); a tap goes on to the selling
 * price of the order [ORDER_ID], with the printer's address.
 */
class PrintBluetoothFragment : Fragment(R.layout.fragment_print_bluetooth) {

    private val viewModel: PrintInvoiceViewModel by viewModel()
    /**
     * This is lazy because requireContext needs the fragment to be attached; a tap on a device
     * calls chosen with that device's address.
     */
    private val adapter by lazy { PrintDeviceAdapter(requireContext(), arrayListOf(), ::chosen) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as AppCompatActivity).setSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        // When no device is listed, the empty state's action opens the system Bluetooth settings
        // so that a printer can be paired.
        adapter.setEmptyState(EmptyStateModel(R.drawable.il_still_printertidakditemukanglobal, R.string.label_bluetooth_printer_not_found_title,
            R.string.label_bluetooth_printer_not_found_description, R.string.label_add_printer_connection) {
            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        })
        view.findViewById<RecyclerView>(R.id.rv_paired_devices).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PrintBluetoothFragment.adapter
        }
    }

    /**
     * This runs on every start, so coming back from the settings screen lists the devices again.
     */
    override fun onStart() {
        super.onStart()
        // A null default adapter means the device has no Bluetooth, and the list goes to state 2.
        // If Bluetooth is off, the system is asked to turn it on, and the answer comes back to
        // onActivityResult under REQUEST_ENABLE.
        if (BluetoothAdapter.getDefaultAdapter() == null) adapter.setState(2)
        else if (BluetoothAdapter.getDefaultAdapter().isEnabled) loadDevices()
        else startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_ENABLE) return
        // If Bluetooth was turned on, the devices are listed. If the user refused, the list goes
        // to state 2, with a retry that runs onStart again so that Bluetooth is checked anew.
        if (resultCode == Activity.RESULT_OK) loadDevices() else {
            adapter.setOnRetryListener { onStart() }
            adapter.setState(2)
        }
    }

    /**
     * On success the list is cleared before the devices are added, so it shows only this read's
     * devices. Loading and failure leave the list as it was.
     */
    private fun loadDevices() = viewModel.getPairedDevices().observe(viewLifecycleOwner, Observer {
        if (it is Resource.Success) {
            adapter.clearItems()
            adapter.addItems(it.data)
            adapter.refresh()
        }
    })

    private fun chosen(address: String) {
        // Precondition: the factory was given a non-null order id.
        val orderId = requireArguments().getString(ORDER_ID)!!
        // Only success and failure act here; loading states fall to else, so a tap shows no
        // progress while the order loads.
        viewModel.getOrder(orderId).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Success -> startActivity(PrintBluetoothSettingNominalActivity.createIntent(requireContext(), orderId, address,
                    it.data.total, it.data.productName))
                is Resource.Failure -> requireActivity().showErrorMessage(it.error)
                else -> Unit
            }
        })
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val REQUEST_ENABLE = 1001
        val factory = PrintFactory()
    }

    class PrintFactory {
        fun create(orderId: String?) = Factory(::PrintBluetoothFragment).with(ORDER_ID to orderId)
    }
}

/**
 * The price the agent sold [NOMINAL] for, which the receipt shows as paid: what the agent paid, as
 * it starts, may be raised; less than that is refused.
 */
class PrintBluetoothSettingNominalFragment : Fragment(R.layout.fragment_print_bluetooth_setting_nominal) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // When SELL_PRICE is missing, getDouble gives 0.0, and then any price of zero or more
        // passes.
        val paid = args.getDouble(SELL_PRICE)
        view.findViewById<TextView>(R.id.tv_print_nominal).text = args.getString(NOMINAL)
        view.findViewById<TextView>(R.id.tv_print_paid).text = getString(R.string.label_print_paid, paid.formatCurrency())
        // The field starts at the paid amount without decimals (15000.0 shows as 15000), so
        // pressing next straight away keeps that price.
        val input = view.findViewById<EditText>(R.id.et_print_sell_price).apply { setText(paid.toLong().toString()) }
        view.findViewById<View>(R.id.btn_print_next).setOnClickListener {
            val price = input.text.toString().toDoubleOrNull()
            // Example with paid at 15000: empty input or "abc" parse to null, and 14000 is lower,
            // so each shows the error and stays on this screen; 15000 or 20000 go on.
            if (price == null || price < paid) {
                input.error = getString(R.string.error_print_sell_price, paid.formatCurrency())
                return@setOnClickListener
            }
            startActivity(PrintBluetoothConfirmActivity.createIntent(requireContext(), args.getString(ORDER_ID)!!, args.getString(DEVICE_ADDRESS)!!, price))
        }
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val DEVICE_ADDRESS = "DEVICE_ADDRESS"
        private const val SELL_PRICE = "SELL_PRICE"
        private const val NOMINAL = "PRINT_NOMINAL"
        val factory = NominalFactory()
    }

    class NominalFactory {
        fun create(orderId: String?, deviceAddress: String?, sellPrice: Double, nominal: String?) =
            Factory(::PrintBluetoothSettingNominalFragment).with(ORDER_ID to orderId, DEVICE_ADDRESS to deviceAddress, SELL_PRICE to sellPrice, NOMINAL to nominal)
    }
}

/** The receipt at the selling price as it will print, and printing it on the chosen printer. */
class PrintBluetoothConfirmFragment : Fragment(R.layout.fragment_print_bluetooth_confirm) {

    private val viewModel: PrintInvoiceViewModel by viewModel()
    private val printer by lazy { DebtPrinter(requireContext()) }
    /**
     * One dialog serves both the receipt's loading and the printing, because its showLoading is
     * handed to print.
     */
    private val loading by lazy { LoadingDialog(requireActivity()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // getInvoice sends the price as a whole number, so 20000.9 goes as 20000.
        viewModel.getInvoice(args.getString(ORDER_ID)!!, args.getDouble(SELL_PRICE)).observe(viewLifecycleOwner, Observer {
            // Loading drives the dialog; success shows the receipt and enables printing; failure
            // shows the error and leaves the print button as the layout set it.
            when (it) {
                is Resource.Loading -> loading.showLoading(it.isLoading)
                is Resource.Success -> show(it.data, args.getString(DEVICE_ADDRESS)!!)
                is Resource.Failure -> requireActivity().showErrorMessage(it.error)
            }
        })
    }

    private fun show(invoice: String, address: String) {
        val view = requireView()
        // Only the copy on screen is stripped: ESC with the character after it, and control
        // characters other than line feed, are removed, while the printer gets the receipt with
        // its codes.
        view.findViewById<TextView>(R.id.tv_invoice).text = invoice.replace(Regex("\u001b.|[\u0000-\u0009\u000b-\u001f]"), "")
        view.findViewById<View>(R.id.btn_print).run {
            // Printing is offered only once a receipt has arrived.
            isEnabled = true
            setOnClickListener {
                // On success a toast shows and the host activity finishes; on failure a toast
                // shows and the button can be tapped again.
                printer.print(address, invoice, loading::showLoading, {
                    Toast.makeText(requireContext(), R.string.message_receipt_printed, Toast.LENGTH_SHORT).show()
                    requireActivity().finish()
                }, { Toast.makeText(requireContext(), R.string.error_print_failed, Toast.LENGTH_SHORT).show() })
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The printer is released whenever the screen stops; because it is lazy, reading it here
        // creates it if nothing was printed.
        printer.release()
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val DEVICE_ADDRESS = "DEVICE_ADDRESS"
        private const val SELL_PRICE = "SELL_PRICE"
        val factory = ConfirmFactory()
    }

    class ConfirmFactory {
        fun create(orderId: String?, deviceAddress: String?, sellPrice: Double) =
            Factory(::PrintBluetoothConfirmFragment).with(ORDER_ID to orderId, DEVICE_ADDRESS to deviceAddress, SELL_PRICE to sellPrice)
    }
}
