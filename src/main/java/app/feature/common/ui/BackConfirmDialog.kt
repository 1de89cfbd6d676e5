/*
 * Shows a dialog that finishes the given activity when the user confirms leaving.
 */
package app.feature.common.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.R

/** Asks whether to leave the address form; leaving closes the screen. */
object BackConfirmDialog {

    fun show(activity: Activity) {
        // Stay only dismisses the dialog; leave finishes the activity passed in.
        AlertDialog.Builder(activity)
            .setTitle(R.string.label_lend_money_leave_title)
            .setMessage(R.string.label_lend_money_leave_message)
            .setPositiveButton(R.string.label_lend_money_leave) { _, _ -> activity.finish() }
            .setNegativeButton(R.string.label_lend_money_stay, null)
            .show()
    }
}
