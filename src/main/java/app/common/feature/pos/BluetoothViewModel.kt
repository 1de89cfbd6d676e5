package app.common.feature.pos

import android.app.Application
import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.LiveData
import app.module.pos.order.domain.model.OrderDetail
import app.module.pos.printer.presentation.model.PairedDevice
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.pos.data.local
import com.ixrozo.data.pos.PosApi
import java.io.File

/**
 * A cashier sale's receipt: its order, the printers to print it on, its text for a Bluetooth
 * printer, and its PDF.
 */
class BluetoothViewModel(private val api: PosApi, private val application: Application) : BaseViewModel() {

    fun getOrderDetail(id: Int): LiveData<Resource<OrderDetail>> = compositeDisposable.call(api.getOrder(id))

    /**
     * The devices paired with this one, by name.
     */
    fun getPairedDevices(): LiveData<Resource<List<PairedDevice>>> = local {
        BluetoothAdapter.getDefaultAdapter().bondedDevices.map { PairedDevice(it.name ?: it.address, it.address) }.sortedBy { it.name }
    }

    fun receipt(orderId: Int): LiveData<Resource<String>> = compositeDisposable.call(api.getReceipt(orderId).map { it.text })

    /**
     * The receipt as a PDF file on the device: its path and its name.
     */
    fun generatePdf(orderId: Int): LiveData<Resource<Pair<String, String>>> = compositeDisposable.call(
        api.getReceiptPdf(orderId).map { body ->
            val file = File(application.cacheDir, "struk-$orderId.pdf")
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file.path to file.name
        }
    )
}
