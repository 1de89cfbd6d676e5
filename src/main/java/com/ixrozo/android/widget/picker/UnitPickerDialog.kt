package com.ixrozo.android.widget.picker

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A unit to choose, marked when it is the chosen one.
 */
class UnitOption(val id: Int, val name: String, val isSelected: Boolean)

/**
 * A list of units to choose one from; the choice goes to the config's callback.
 */
class UnitPickerDialog(private val context: Context, private val config: UnitPickerConfig) {

    class UnitPickerConfig(val title: String, val options: List<UnitOption>, val onSelected: (UnitOption) -> Unit)

    fun show() {
        val options = config.options
        AlertDialog.Builder(context)
            .setTitle(config.title)
            .setSingleChoiceItems(options.map { it.name }.toTypedArray(), options.indexOfFirst { it.isSelected }) { dialog, which ->
                config.onSelected(options[which])
                dialog.dismiss()
            }
            .show()
    }
}
