/*
 * Runnable that passes a successful tapcash result to the activity's handler for the presenter's
 * selected SDK type; failed results and unknown types are ignored.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import id.co.bni.tapcashgo.model.TapcashResult

internal class ResultDispatchRunnable(private val result: TapcashResult,
                                      private val activity: RechargeEmoneyChipTapActivity) : Runnable {

    override fun run() {
        if (result.isSuccess()) {
            when (activity.viewModel.selectedSdkType()) {
                "BNI_TAPCASH_CARD_INFO" -> activity.onCardInfoResult(result)
                "BNI_TAPCASH_UPDATE_BALANCE" -> activity.onUpdateBalanceResult(result)
            }
        }
    }
}
