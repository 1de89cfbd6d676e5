/*
 * Shows a premium agent dashboard by observing the view model's dashboard stream and switching on
 * each Resource state. Loading toggles a placeholder inside layoutState, and failure shows an
 * error view whose retry calls observeState again. Success fills in commission amounts, agent
 * counts, a step list of rewards and the claim actions, in that order. Rewards come as pairs, and
 * the status of the first item in each pair picks the step variant. Achieved steps open the claim
 * screen, and the email action opens a chooser with a prefilled mailto intent.
 */
package com.ixrozo.android.agent.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideErrorView
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showErrorView
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.selfhelp.activity.SelfhelpArticleActivity
import com.ixrozo.design.component.step.StepContent

import app.shared.common.repository.AgreementRepository
import lib.core.base.navigation.RechargeViewModel
import app.modules.agent.premium.adapter.DashboardAdapter
import app.modules.agent.premium.model.AgentCounts
import app.modules.agent.premium.model.CommissionSummary
import app.modules.agent.premium.model.DashboardData
import app.core.feature.data.model.PrizeItem as PremiumReward
import app.modules.agent.premium.model.StepItem
import app.modules.agent.premium.viewmodel.DashboardViewModel
import app.modules.agent.ui.icon.IconResolver
import com.ixrozo.common.extension.setAmount

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DashboardPremiumActivity : AppCompatActivity() {

    /**
     * Builds an explicit intent for this screen with no extras, so the screen needs no arguments
     * to start.
     */
    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, DashboardPremiumActivity::class.java)
        }
    }

    /**
     * The view model comes through Koin's viewModel delegate, and the two dependencies below are
     * injected lazily through inject.
     */
    private val viewModel: DashboardViewModel by viewModel()
    private val navigator: RechargeViewModel by inject()
    private val accountInfo: AgreementRepository by inject()
    /**
     * One adapter is created on first use and reused each time a success result is bound, so later
     * results replace the list in the same adapter.
     */
    private val adapter by lazy { DashboardAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_premium)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        observeState()
    }

    private fun observeState() {
        // Observation starts in onCreate and lasts for this activity's lifecycle, and each emitted
        // Resource goes to exactly one of the three handlers.
        viewModel.dashboard().observe(this, Observer {
            when (it) {
                is Resource.Loading -> setLoading(it.isLoading)
                is Resource.Success -> bindData(it.data)
                is Resource.Failure -> showError(it.error)
            }
        })
    }

    /**
     * Hands the error to handleError along with a lambda that builds the retry error view inside
     * layoutState.
     */
    private fun showError(e: Throwable) {
        handleError(e, {
            // Error state with a retry action that reloads the dashboard
            findViewById<FrameLayout>(R.id.layoutState)?.showErrorView {
                onRetry {
                    // Retry subscribes to the dashboard stream again and then removes the error
                    // view so the new states can show.
                    observeState()
                    findViewById<FrameLayout>(R.id.layoutState)?.hideErrorView()
                }
            }
        })
    }

    private fun setLoading(loading: Boolean) {
        // True shows the list-style loading layout inside layoutState, and false removes it.
        if (loading) findViewById<FrameLayout>(R.id.layoutState)?.showLoading(R.layout.layout_loading_default_list) else findViewById<FrameLayout>(R.id.layoutState)?.hideLoading()
    }

    private fun bindData(data: DashboardData) {
        bindCommission(data.commission)
        bindAgentCounts(data.agentCounts)
        bindRewards(data.rewards)
        bindActions()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // inflate returns Unit, so let maps it to true, which tells the framework to display the
        // menu.
        return menuInflater.inflate(R.menu.menu_premium_dashboard, menu).let { true }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_about_premium -> navigator.openAboutPremium(this, "premium").let { true }
            // The toolbar up arrow behaves the same as the back button.
            android.R.id.home -> this.onBackPressed().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun sendEmail(email: String) {
        // The message body is a claim form with blank fields for the user to fill in, followed by
        // the device's SDK level.
        val text = "Isi detail berikut untuk klaim hadiah Anda.\n" +
                "\n" +
                "Nama: \n" +
                "Nomor Handphone: \n" +
                "Bonus yang di klaim: \n" +
                "Device: ${Build.VERSION.SDK_INT}\n" +
                "\n"
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps, and the recipient
        // goes in EXTRA_EMAIL as an array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, "Klaim Bonus Premium")
            .putExtra(Intent.EXTRA_TEXT, text)

        // Only ActivityNotFoundException produces a user message when no app can handle the
        // chooser; any other failure is caught and dropped.
        runCatching { startActivity(Intent.createChooser(intent, "Kirim email ke EXAMPLECO menggunakan:")) }
            .onFailure {
                if (it is ActivityNotFoundException) showMessage(
                    "Silahkan unduh aplikasi email di playstore untuk menggunakan fitur ini"
                )
            }
    }

    private fun bindCommission(commission: CommissionSummary) {
        findViewById<TextView>(R.id.textCommissionTotal)?.apply { text = "Komisi Sepanjang Masa" }
        findViewById<TextView>(R.id.textCommissionTotal)?.setAmount(commission.total)
        findViewById<TextView>(R.id.textCommissionBonus)?.setAmount(commission.bonus)
        findViewById<TextView>(R.id.textCommissionPending)?.setAmount(commission.pending)
    }

    private fun bindAgentCounts(agentCounts: AgentCounts) {
        // Each count is shown with an "Agen" suffix, so a total of 3 reads "3 Agen".
        findViewById<TextView>(R.id.textAgentTotal)?.text = "${agentCounts.total} Agen"
        findViewById<TextView>(R.id.textAgentOngoing)?.text = "${agentCounts.ongoing} Agen"
        findViewById<TextView>(R.id.textAgentAchieved)?.text = "${agentCounts.achieved} Agen"
        findViewById<TextView>(R.id.textAgentNext)?.text = "${agentCounts.next} Agen"
    }

    private fun bindActions() {
        // The claim address is read once per bind and used for both the label and the click
        // handler.
        val email = accountInfo.claimEmail()
        findViewById<TextView>(R.id.textSendEmail)?.text = "Kirim Email ke $email"
        findViewById<TextView>(R.id.textSendEmail)?.setOnClickListener { sendEmail(email) }

        findViewById<TextView>(R.id.textClaimGuide)?.setOnClickListener {
            // The claim guide opens a self-help article whose id comes from a string resource,
            // with empty strings for the other two arguments.
            startActivity(
                SelfhelpArticleActivity.createIntent(
                    this,
                    getString(R.string.claim_article_id),
                    "",
                    ""
                )
            )
        }
    }

    private fun bindRewards(rewards: List<Pair<PremiumReward, PremiumReward>>) {
        // Within each pair, the first reward supplies status, recruit count and icon, and the
        // title joins both names across two lines.
        val list = rewards.mapIndexed { index, reward ->
            val title = "${reward.first.name} / \n${reward.second.name}"
            // Achieved steps get no subtitle, claimed steps get a success note, and every other
            // status shows the first reward's recruit count.
            val subTitle = when (reward.first.status) {
                "achieved" -> ""
                "claimed" -> "Sukses diklaim"
                else -> "${reward.first.recruitCount} Agen Premium"
            }
            // This icon type is resolved to a drawable, and the "next" and "claimed" steps append
            // "_white" to it before resolving.
            val title_emo = reward.first.iconType
            // "next" and "claimed" steps use the white variant of the icon
            val contentItem = when (reward.first.status) {
                "achieved" -> StepContent.Achieved(
                    title = title,
                    description = subTitle,
                    icon = { it.setImageResource(IconResolver.resourceId(title_emo)) },
                    onClick = { startActivity(PremiumClaimRewardActivity.createIntent(this, reward)) }
                )
                "ongoing" -> StepContent.Ongoing(
                    title,
                    subTitle,
                    { it.setImageResource(IconResolver.resourceId(title_emo)) })
                "next" -> StepContent.Next(
                    title,
                    subTitle,
                    { it.setImageResource(IconResolver.resourceId("${title_emo}_white")) })
                "claimed" -> StepContent.Claimed(
                    title,
                    subTitle,
                    { it.setImageResource(IconResolver.resourceId("${title_emo}_white")) })
                else -> throw RuntimeException("Incompatible Type")
            }
            // The flags mark the last and first rows, so with three rewards index 0 gets (false,
            // true) and index 2 gets (true, false), while a single reward gets both true.
            StepItem(contentItem, index == rewards.lastIndex, index == 0)
        }
        // The adapter is attached to the list before its items are replaced.
        findViewById<RecyclerView>(R.id.recyclerRewards)?.adapter = adapter
        adapter.setItems(list)
    }

}
