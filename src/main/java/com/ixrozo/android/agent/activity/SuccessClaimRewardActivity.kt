/*
 * Shows a success screen after a reward claim, built from a nominal amount and a claim type passed
 * as intent extras and read lazily on first use. A claim type of "balance" selects the
 * commission-balance message, a title ending in "Klaim Saldo Nusapoin" and a button leading to the
 * cashback mutation screen. Any other value selects the generic customer-service message, the
 * premium-bonus title and a button leading home. onCreate renders the chosen message as HTML, and
 * the back key reuses the action button's navigation.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseSuccessActivity
import com.ixrozo.android.cashback.activity.CashbackMutationActivity
import kotlinx.android.synthetic.main.activity_success.btn_success_action as vAction
import kotlinx.android.synthetic.main.activity_success.tv_success_description as vMessage
import lib.core.base.navigation.RechargeViewModel
import com.ixrozo.common.extension.CurrencyFormatter
import org.koin.android.ext.android.inject

class SuccessClaimRewardActivity : BaseSuccessActivity() {

    companion object {
        const val NOMINAL = "NOMINAL"
        const val CLAIM_TYPE = "CLAIM_TYPE"

        /**
         * claimType must not be null, because the claimType property reads it with !! and throws
         * on first use if the extra is missing.
         */
        fun createIntent(context: Context, nominal: Double, claimType: String): Intent {
            return Intent(context, SuccessClaimRewardActivity::class.java)
                    .apply {
                        putExtra(NOMINAL, nominal)
                        putExtra(CLAIM_TYPE, claimType)
                    }
        }
    }

    private val presenter: RechargeViewModel by inject()

    override fun getAnimationAsset(): String {
        return "lottie_thankyou.json"
    }

    /**
     * With claimType "balance" and nominal 50000.0, the text embeds
     * CurrencyFormatter.format(50000.0) in bold; any other type uses the customer-service text,
     * which ignores nominal.
     */
    override fun getMessage(): String {
        return when (claimType) {
            "balance" ->
                "Saldo NUSAPOIN sebesar <b>Rp ${CurrencyFormatter.format(nominal)}</b>" +
                        " yang telah diklaim akan masuk pada komisi selambat-lambatnya <b>3x24</b> jam."
            else ->
                "Anda berhasil mengklaim hadiah. Customer Service kami akan" +
                        " menghubungi Anda dalam <b>3</b> hari kerja."
        }
    }

    override fun getStatusTitle(): String {
        // The leading space separates the suffix from the fulfilled-status label that precedes it.
        val type = if (claimType == "balance") {
            " Klaim Saldo Nusapoin"
        } else {
            " Klaim Bonus Premium"
        }

        return "${getString(R.string.label_status_fulfilled)}$type"
    }

    override fun getActionButton(): Pair<String, () -> Unit> = when (claimType) {
        "balance" -> "CEK RIWAYAT KOMISI SAYA" to {
            // CLEAR_TASK together with NEW_TASK empties the current task, so the user cannot
            // navigate back to this screen.
            startActivity(CashbackMutationActivity.createIntent(this)
                    .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK })
        }
        else -> getString(R.string.label_go_to_home) to {
            startActivity(presenter.createHomeIntent(this)
                    .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK })
        }
    }

    /**
     * A missing extra defaults to 0.0, which is then shown as the claimed amount.
     */
    private val nominal by lazy {
        intent.getDoubleExtra(NOMINAL, 0.0)
    }

    private val claimType by lazy {
        intent.getStringExtra(CLAIM_TYPE)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Html.fromHtml turns the <b> tags from getMessage into bold spans; if the view is absent,
        // the text is simply not set.
        vMessage?.text = Html.fromHtml(getMessage())
    }

    override fun onBackPressed() {
        // Back performs the same navigation as the button; if the button view is null, nothing
        // happens and the screen stays open.
        vAction?.performClick()
    }
}
