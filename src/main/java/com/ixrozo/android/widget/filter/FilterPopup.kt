/*
 * Shows one RadioGroup of the options in an AlertDialog with no buttons. Every check stores the id
 * and tells onOptionSelected at once, and the dialog stays open until hide(). The stored id seeds
 * the next show() on the same instance.
 */
package com.ixrozo.android.widget.filter

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog

/**
 * A choice of one filter among [Config.options] (each a view id and its label); picking one tells
 * [Config.onSelected] its id.
 */
class FilterPopup(private val context: Context, private val config: Config) {

    class Config(val title: String, val options: List<Pair<Int, String>>, val defaultRadioId: Int, val onOptionSelected: (Int) -> Unit)

    private var checkedId = config.defaultRadioId
    private var dialog: AlertDialog? = null

    fun show() {
        val group = RadioGroup(context).apply { setPadding(48, 24, 48, 0) }
        config.options.forEach { (id, label) -> group.addView(RadioButton(context).apply { this.id = id; text = label }) }
        // The option is checked before the listener is attached, so the starting option is not
        // reported.
        group.check(checkedId)
        group.setOnCheckedChangeListener { _, id ->
            checkedId = id
            config.onOptionSelected(id)
        }
        dialog = AlertDialog.Builder(context).setTitle(config.title).setView(group).show()
    }

    fun hide() {
        dialog?.dismiss()
    }
}
