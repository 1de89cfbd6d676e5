/*
 * Confirmation shown after a chip balance update, built on BaseSuccessActivity. The base class
 * takes its animation, title, description and primary button from the overrides below. onCreate
 * reads the ChipData that createIntent stored under CHIP_DATA and fills the name, number and
 * balance views. If the extra is missing, those views keep whatever the layout gives them. The
 * primary button and the back key both start the home screen.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrozo.common.extension.setCurrencyText as showAmount
import lib.core.base.navigation.RechargeViewModel
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseSuccessActivity
import com.ixrozo.android.recharge.chip.model.ChipData
import kotlinx.android.synthetic.main.activity_recharge_emoney_chip_success_update.*
import org.koin.android.ext.android.get

class RechargeEmoneyChipSuccessUpdateActivity: BaseSuccessActivity() {

    companion object {
        fun createIntent(context: Context, data: ChipData) : Intent =
            Intent(context, RechargeEmoneyChipSuccessUpdateActivity::class.java).apply {
                putExtra("CHIP_DATA", data)
            }
    }

    override fun getAnimationFile(): String = "lottie_paymentsuccess.json"
    override fun getTitleText(): String = getString(R.string.label_success_update_balance)
    override fun getDescription(): String = getString(R.string.label_success_update_balance_subtitle)
    override fun getPrimaryAction(): Pair<String, () -> Unit> = getString(R.string.label_go_to_home) to { onBackPressed() }

    /**
     * super is not called, so back does not pop this screen and starts the home intent instead.
     * The primary action also comes through here.
     */
    override fun onBackPressed() {
        val nav: RechargeViewModel = get()
        startActivity(nav.toHome(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set through the base class's setContentLayout, and the synthetic views
        // used below come from it.
        setContentLayout(R.layout.activity_recharge_emoney_chip_success_update)

        val chipData = intent.getParcelableExtra<ChipData>("CHIP_DATA")

        chipData?.let {
            tv_chip_name.apply {
                text = chipData.name
            }
            tv_chip_recharge_number.apply {
                text = chipData.number
            }
            tv_balance.apply {
                // The balance is formatted by setCurrencyText, imported under the alias
                // showAmount.
                showAmount(chipData.balance)
            }
        }
    }
}
