/*
 * Lets an agent choose between two premium prizes and claim the chosen one, once the agent's KYC
 * verification is complete. The two prizes come in as parcelable extras set by `createIntent`, are
 * read once into `prizePair`, and fill two option rows in which only one radio button can be
 * checked. Pressing claim subscribes to the KYC status. A "done" status forwards the prize to the
 * terms screen or the recipient form, any other status opens the KYC flow, and a failure shows an
 * error layout whose retry runs the check again.
 */
package com.ixrozo.android.agent.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.core.feature.data.model.PrizeItem
import app.core.feature.data.viewmodel.StoreSettingViewModel
import app.core.feature.kyc.model.VerificationStatus
import lib.core.base.navigation.RechargeViewModel
import app.modules.agent.ui.icon.IconResolver
import core.modules.common.ext.gone
import core.modules.common.ext.show
import com.ixrozo.common.extension.CurrencyFormatter
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.hideError as hideErrorLayout
import com.ixrozo.android.arch.extension.showError as showErrorLayout
import com.ixrozo.android.base.presentation.LoadingDialog
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_claim_premium_reward.*
import kotlinx.android.synthetic.main.item_premium_prize_option.view.*
import kotlinx.android.synthetic.main.layout_navigator_header.view.*
import org.koin.android.ext.android.inject

class PremiumClaimRewardActivity : DaggerAppCompatActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Resolved through Koin. It is used only to build the intent that starts the KYC flow.
     */
    private val rewardService: RechargeViewModel by inject()
    /**
     * Built lazily, so `viewModelFactory` is only read on first use, after Dagger has injected it
     * during `super.onCreate`.
     */
    private val viewModel by lazy { ViewModelProviders.of(this, viewModelFactory)[StoreSettingViewModel::class.java] }
    private val loadingDialog by lazy { LoadingDialog(this) }

    /**
     * Read from the launching intent on first access. The first prize fills option `rb_0` and the
     * recruit count, and the second fills `rb_1`.
     */
    private val prizePair by lazy {
        intent.getParcelableExtra<PrizeItem>(KEY_PRIZE_PAIR_1) to intent.getParcelableExtra<PrizeItem>(KEY_PRIZE_PAIR_2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim_premium_reward)
        initViews()
    }

    private fun initViews() {
        setupToolbar()
        setupDescriptions()
        setupPrizeOptions()
        // When neither option is checked the click does nothing; otherwise every click starts a
        // fresh KYC status check for the selected prize.
        button_claim?.setOnClickListener { getSelectedPrize()?.let { observeClaimState(it) } }
    }

    /**
     * Checks `rb_0` first, so it wins if both buttons were somehow checked; a missing view counts
     * as unchecked.
     */
    private fun getSelectedPrize(): PrizeItem? =
        when {
            rb_0?.rb?.isChecked ?: false -> prizePair.first
            rb_1?.rb?.isChecked ?: false -> prizePair.second
            else -> null
        }

    private fun setupToolbar() {
        header_prize_claim?.tv_navigator_title?.text = getString(R.string.title_claim_premium_prize)
        header_prize_claim?.iv_back?.gone()
        header_prize_claim?.iv_close?.apply {
            show()
            setOnClickListener { onBackPressed() }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupDescriptions() {
        tv_title?.text = "Kini, Anda dapat mengklaim hadiah Premium langsung dari aplikasi."
        tv_subtitle?.text =
            "Anda dapat menentukan sendiri bentuk hadiah yang ingin diterima dengan memilih satu dari pilihan berikut ini."
        tv_recruit_prize?.text = "Sukses Rekrut ${prizePair.first.recruitCount} Agen Premium"
    }

    @SuppressLint("SetTextI18n")
    private fun setupPrizeOptions() {
        // A tap anywhere on an option row checks that row's radio button.
        rb_0?.setOnClickListener { it.rb.isChecked = true }
        rb_1?.setOnClickListener { it.rb.isChecked = true }
        // Checking one option unchecks the other and enables the claim button
        rb_0.rb.setOnCheckedChangeListener { _, isOn ->
            rb_1.rb.isChecked = !isOn
            button_claim?.isEnabled = true
        }
        // Mirror of the `rb_0` listener. Checking `rb_1` sets `rb_0` to false, whose listener then
        // sets `rb_1` to true, which it already is, so no further change event fires and the two
        // listeners do not loop.
        rb_1.rb.setOnCheckedChangeListener { _, isOn ->
            rb_0.rb.isChecked = !isOn
            button_claim?.isEnabled = true
        }
        rb_0?.tv_title?.text = "Klaim ${prizePair.first.name}"
        rb_0?.tv_subtitle?.text =
            "${prizePair.first.name} Seharga ${CurrencyFormatter.format(prizePair.first.price)}"
        rb_0?.iv_icon?.setImageResource(IconResolver.resourceId(prizePair.first.iconType))
        // The second option's title and subtitle are fixed text; only its icon comes from the
        // second prize.
        rb_1?.tv_title?.text = "Klaim Saldo Acme"
        rb_1?.tv_subtitle?.text = "Saldo telah dipotong pajak 3%"
        rb_1?.iv_icon?.setImageResource(IconResolver.resourceId(prizePair.second.iconType))
        // Selects the second option by default, which through the listener also enables the claim
        // button.
        rb_1?.performClick()
    }

    private fun observeClaimState(prize: PrizeItem) {
        viewModel.getKycStatus().observe(
            this,
            Observer { result ->
                result ?: return@Observer
                when (result) {
                    is Resource.Loading -> setLoading(result.isLoading)
                    is Resource.Success -> handleKycStatus(result.data, prize)
                    is Resource.Failure -> showClaimError(result.error, prize)
                }
            }
        )
    }

    private fun setLoading(isOn: Boolean) {
        loadingDialog.setVisible(isOn)
    }

    private fun handleKycStatus(listStatus: List<VerificationStatus>, prize: PrizeItem) {
        // An agent without an entry of type "KYC" has not started it.
        val kycStatus = listStatus.firstOrNull { statusType -> statusType.type == "KYC" }
        // Only an exact "done" proceeds to the claim. A missing KYC entry (null) or any other
        // status opens the KYC screen instead.
        when (kycStatus?.status) {
            "done" -> navigateAfterSelection(prize)
            else -> startActivity(rewardService.getKycIntent(this))
        }
    }

    private fun showClaimError(error: Throwable, prize: PrizeItem) {
        // The lambda swaps the content area for the error layout, whose retry repeats the KYC
        // check for the same prize.
        handleError(error, {
            layout_content?.showErrorLayout {
                // Retry: clear the error view and check the KYC status again
                onRetry {
                    layout_content?.hideErrorLayout()
                    observeClaimState(prize)
                }
            }
        })
    }

    private fun navigateAfterSelection(prize: PrizeItem) {
        // The route depends on the prize's own type, not on which row was chosen. Type "balance"
        // goes to terms and conditions, and every other type goes to the recipient form. Both
        // receive the id as a string, the type and the price.
        startActivity(
            when(prize.type){
                "balance" -> TermsAndConditionClaimPremiumRewardActivity.createIntent(
                    this,
                    prize.id.toString(),
                    prize.type,
                    prize.price
                )
                else -> RecipientFormActivity.createIntent(
                    this,
                    prize.id.toString(),
                    prize.type,
                    prize.price
                )
            }
        )
    }

    /**
     * The two keys must match the ones `prizePair` reads, so callers should launch this screen
     * only through `createIntent`.
     */
    companion object Launcher {
        private const val KEY_PRIZE_PAIR_1 = "prize_1"
        private const val KEY_PRIZE_PAIR_2 = "prize_2"

        fun createIntent(context: Context, prizeItemPair: Pair<PrizeItem, PrizeItem>): Intent {
            return Intent(context, PremiumClaimRewardActivity::class.java).apply {
                putExtra(KEY_PRIZE_PAIR_1, prizeItemPair.first)
                putExtra(KEY_PRIZE_PAIR_2, prizeItemPair.second)
            }
        }
    }
}
