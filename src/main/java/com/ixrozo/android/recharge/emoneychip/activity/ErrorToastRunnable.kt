/*
 * Runnable that shows a TapcashError's message on the given activity; it is posted to the main
 * handler so the message is shown from the main looper's thread.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import com.ixrozo.android.arch.extension.showMessage
import id.co.bni.tapcashgo.model.TapcashError

internal class ErrorToastRunnable(private val error: TapcashError,
                                  private val activity: RechargeEmoneyChipTapActivity) : Runnable {
    override fun run() {
        activity.showMessage(error.errorMsg)
    }
}
