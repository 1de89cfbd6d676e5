/*
 * Builds a two-button AlertDialog from DialogParams: the message becomes the title and the
 * description the body, and each button's pair holds its label and the action run on tap.
 */
package com.ixrozo.android.recharge.debit.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Asks what to do with a chosen card: two answers, each with its action. */
class CardDialogs {

    /**
     * The left pair becomes the negative button and the right pair the positive one.
     */
    class DialogParams(val message: String, val description: String, val leftButton: Pair<String, () -> Unit>, val rightButton: Pair<String, () -> Unit>)

    /**
     * Returns the dialog unshown, so the caller must call show(); a tap runs the action, and the
     * dialog then closes.
     */
    fun create(activity: Activity, params: DialogParams): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(params.message)
            .setMessage(params.description)
            .setNegativeButton(params.leftButton.first) { _, _ -> params.leftButton.second() }
            .setPositiveButton(params.rightButton.first) { _, _ -> params.rightButton.second() }
            .create()

    companion object {
        // One shared builder, which keeps no state between dialogs.
        val instance = CardDialogs()
    }
}
