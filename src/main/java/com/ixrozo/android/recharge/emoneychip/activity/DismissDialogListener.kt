/*
 * Dialog click handler that closes the clicked dialog and does nothing else.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.DialogInterface

internal object DismissDialogListener : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
