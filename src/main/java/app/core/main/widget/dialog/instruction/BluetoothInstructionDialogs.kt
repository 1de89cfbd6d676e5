/*
 * Builds a dialog that lists the Bluetooth pairing steps from a string array, numbered.
 */
package app.core.main.widget.dialog.instruction

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.R

/** How to pair a receipt printer with this device, step by step. */
class BluetoothInstructionDialogs private constructor() {

    /**
     * Builds a new dialog on each call; ["Turn on", "Pair"] reads "1. Turn on" and "2. Pair" on
     * two lines, and the close button only dismisses.
     */
    fun create(context: Context): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.title_bluetooth_instruction)
        .setMessage(context.resources.getStringArray(R.array.bluetooth_instruction_steps).mapIndexed { i, step -> "${i + 1}. $step" }.joinToString("\n"))
        .setPositiveButton(R.string.button_close_detail, null)
        .create()

    /**
     * The private constructor makes this the only instance.
     */
    companion object {
        val instance = BluetoothInstructionDialogs()
    }
}
