/*
 * Applies a new filter value to the nearby-agent screen: it replaces the shared id list, reloads
 * agents, marks the filter label and hides the dialog.
 */
package com.ixrozo.android.directory.activity

import android.widget.TextView
import com.ixrozo.android.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class FilterStateDelegate(initialValue: String, val holder: MutableList<String>, val activity: DirectoryNearbyActivity) : ObservableProperty<String>(initialValue) {

	override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
		// Re-selecting the current value does nothing, so no extra load happens.
		if (oldValue != newValue) {
			holder.clear()
			holder.add(newValue)
			activity.loadAgents()
			activity.findViewById<TextView>(R.id.tv_list_filter)
				?.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_common_action_filter_white,
					0,
					if (newValue != "") R.drawable.shape_red_oval else 0,
					0
				)
			activity.filterDialog.hide()
		}
	}
}
