package app.pos.core.bluetooth.printer.receipt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

/**
 * Prints text (with the ESC/POS codes it holds) on a Bluetooth receipt printer, over the serial
 * port profile, away from the main thread; the callbacks come on the main thread.
 */
class DebtPrinter(private val context: Context) {

    private val main = Handler(Looper.getMainLooper())
    private var socket: BluetoothSocket? = null

    fun print(address: String, text: String, onLoading: (Boolean) -> Unit, onSuccess: () -> Unit, onError: () -> Unit) {
        onLoading(true)
        Thread {
            val printed = try {
                release()
                val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT).also { socket = it }.apply {
                    connect()
                    outputStream.write((text + "\n\n\n").toByteArray(Charsets.ISO_8859_1))
                    outputStream.flush()
                }
                true
            } catch (e: Exception) {
                false
            }
            main.post {
                onLoading(false)
                if (printed) onSuccess() else onError()
            }
        }.start()
    }

    fun close() = release()

    /**
     * Lets go of the printer's connection.
     */
    fun release() {
        try {
            socket?.close()
        } catch (e: Exception) {
        }
        socket = null
    }

    companion object {
        private val SERIAL_PORT: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
