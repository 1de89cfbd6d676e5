/*
 * Builds a vertical layout of two RadioGroups, one for statuses and one for orders, inside an
 * AlertDialog. Each check writes the chosen id into status or order, and the positive button
 * reports both to onApply without closing; the caller closes the dialog with hide(). The two
 * fields live on the instance, so a later show() on it starts from the last choices rather than
 * the defaults.
 */
package com.ixrozo.android.widget.filter

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

/**
 * A choice of a status and an order (each option a view id and its label); applying it tells
 * [Config.onApply] both ids.
 */
class FilterDialog(private val context: Context, private val config: Config) {

    class Config(
        val title: String, val statuses: List<Pair<Int, String>>, val orders: List<Pair<Int, String>>, val defaultOrder: Int,
        val defaultStatus: Int, val onApply: (status: Int, order: Int) -> Unit
    )

    private var status = config.defaultStatus
    private var order = config.defaultOrder
    private var dialog: AlertDialog? = null

    fun show() {
        val statusGroup = group(config.statuses, status) { status = it }
        val orderGroup = group(config.orders, order) { order = it }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
            addView(TextView(context).apply { text = "Status" })
            addView(statusGroup)
            addView(TextView(context).apply { text = "Urutkan" })
            addView(orderGroup)
        }
        dialog = AlertDialog.Builder(context).setTitle(config.title).setView(content)
            .setPositiveButton("TERAPKAN", null)
            .show()
        // The listener is wired after show() so a click does not dismiss the dialog; each click
        // calls onApply again.
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { config.onApply(status, order) }
    }

    fun hide() {
        dialog?.dismiss()
    }

    private fun group(options: List<Pair<Int, String>>, checked: Int, onChecked: (Int) -> Unit) = RadioGroup(context).apply {
        options.forEach { (id, label) -> addView(RadioButton(context).apply { this.id = id; text = label }) }
        // The option is checked before the listener is set, so the starting selection does not
        // call onChecked.
        check(checked)
        setOnCheckedChangeListener { _, id -> onChecked(id) }
    }
}
