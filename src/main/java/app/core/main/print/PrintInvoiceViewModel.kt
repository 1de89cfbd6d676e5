package app.core.main.print

import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.LiveData
import app.module.pos.printer.presentation.model.PairedDevice
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.pos.data.local
import com.ixrozo.data.order.api.OrderApi
import com.ixrozo.data.order.api.PrintInvoiceApi
import shared.data.entity.order.model.OrderResponse
import java.util.TimeZone

/** An order's receipt for a Bluetooth printer: the printers paired, the order, and its receipt at a selling price. */
class PrintInvoiceViewModel(private val orderApi: OrderApi, private val invoiceApi: PrintInvoiceApi) : BaseViewModel() {

    fun getPairedDevices(): LiveData<Resource<List<PairedDevice>>> = local {
        BluetoothAdapter.getDefaultAdapter().bondedDevices.map { PairedDevice(it.name ?: it.address, it.address) }.sortedBy { it.name }
    }

    fun getOrder(orderId: String): LiveData<Resource<OrderResponse>> = compositeDisposable.call(orderApi.fetchOrderDetail(orderId).map { it.body()!! })

    /** The receipt's text (with the printer's codes) with [sellPrice] as what the customer paid. */
    fun getInvoice(orderId: String, sellPrice: Double): LiveData<Resource<String>> = compositeDisposable.call(
        invoiceApi.fetchOrderInvoice(orderId, sellPrice.toLong().toString(), TimeZone.getDefault().id).map { it.body()!!.text })
}
