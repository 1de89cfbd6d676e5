/*
 * Shows the loan dashboard: a fixed two-entry menu list plus a loan panel whose content depends on
 * the loan state the view model reports. On each start the activity observes that state. Depending
 * on the status, it shows an empty or maintenance message, leaves for a full-screen animation
 * screen, or observes either the loan detail or the loan status. The three LiveData sources are
 * each kept in a field so that observing them again first removes the earlier observer. Loading
 * and error views are drawn inside fl_main_content, except that status loading uses a dialog.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.arch.extension.ViewStateUtils as ViewUtils
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.loan.adapter.LoanMenuAdapter
import com.ixrozo.android.loan.adapter.model.LoanMenuItem
import com.ixrozo.android.recharge.util.setupToolbar
import kotlinx.android.synthetic.main.activity_loan_dashboard.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import shared.core.app.status.LoanStatusHelper
import core.feature.loan.presentation.TermsViewModel
import shared.core.app.viewmodel.model.LoanDetail
import com.bumptech.glide.Glide
import com.ixrozo.common.extension.formatCurrency
import com.ixrozo.common.extension.setAmount
import core.modules.common.ext.hide
import core.modules.common.ext.show

/**
 * Screen opened through Launcher.intent; it reads its data only from TermsViewModel, not from
 * intent extras.
 */
class LoanDashboardActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * Builds an explicit intent with no extras, so callers pass nothing to configure the
         * screen.
         */
        fun intent(context: Context): Intent = Intent(context, LoanDashboardActivity::class.java)
    }

    /**
     * Supplied by Koin; its state, detail and status LiveData feed the three observe methods
     * below.
     */
    private val viewModel: TermsViewModel by viewModel()

    /**
     * Starts with an empty list; onCreate fills it with the fixed menu entries through setItems.
     */
    private val adapter by lazy { LoanMenuAdapter(mutableListOf()) }
    /**
     * Used only for the status request's loading indicator, while the state and detail requests
     * use the in-layout placeholder from setLoading.
     */
    private val statusView by lazy { LoadingDialog(this) }

    /**
     * These three fields hold the LiveData last observed so that the next subscription can remove
     * it first; otherwise each onStart or retry would add another observer and each emission would
     * be handled more than once.
     */
    private var stateData: LiveData<*>? = null
    private var detailData: LiveData<*>? = null
    private var statusData: LiveData<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_dashboard)
        setupToolbar(toolbar)
        supportActionBar?.title = getString(R.string.label_loan_title)
        rv_dashboard.apply {
            layoutManager = LinearLayoutManager(this@LoanDashboardActivity)
            addItemDecoration(
                DividerItemDecoration(
                    this@LoanDashboardActivity,
                    LinearLayoutManager.VERTICAL
                )
            )
            // Turns off the list's own nested scrolling so that it does not handle scroll gestures
            // apart from its parent.
            isNestedScrollingEnabled = false
            adapter = this@LoanDashboardActivity.adapter
        }

        // Each entry carries its click action as a lambda; the first builds a new
        // RechargeViewModel through ViewModelFactory on every click and calls open on it.
        adapter.setItems(
            listOf(
                LoanMenuItem(getString(R.string.label_agent_menu_mutation), getString(R.string.label_agent_menu_mutation_desc), R.drawable.ic_user_balancemutation_gray,
                    { ViewModelFactory(application).create(RechargeViewModel::class.java).open(this) }
                ),
                LoanMenuItem(getString(R.string.label_agent_menu_tnc), getString(R.string.label_agent_menu_tnc_desc), R.drawable.ic_common_activity_termsandconditions_gray,
                    { startActivity(LoanAgreementActivity.createIntent(this)) }
                )
            ))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        when (item?.itemId) {
            // The toolbar's up arrow behaves like the back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onStart() {
        super.onStart()
        // This runs on every start, not once in onCreate, so the state observer is set up again
        // each time the screen becomes visible.
        observeLoanState()
    }

    private fun observeLoanState() {
        // Replaces any earlier observer on every onStart, bound to this activity's lifecycle. Each
        // Resource drives the screen: Loading toggles the in-place loader, Success routes by
        // status, and Failure offers a retry.
        stateData?.removeObservers(this)
        // The `also` stores the LiveData before observe is called, so the next call to this method
        // can remove this observer.
        viewModel.state.also { stateData = it }.observe(this, Observer { response ->
            response?.let {
                when (it) {
                    is Resource.Loading -> {
                        setLoading(it.loading)
                    }
                    is Resource.Success -> {
                        val status = it.data
                        // Routes the screen by the loan eligibility status.
                        LoanStatusHelper.route(status.status) {
                            onMaintenance {
                                ViewUtils.showEmpty(fl_main_content, title = getString(R.string.label_on_maintenance), desc = getString(R.string.label_feature_maintenance))
                            }
                            onUnavailable {
                                startActivity(LottieActivity.createIntent(this@LoanDashboardActivity, "LOTTIE_LOAN_UNAVAIBLE"))
                                finish()
                            }
                            onKycLocked {
                                startActivity(LottieActivity.createIntent(this@LoanDashboardActivity, "LOTTIE_KYC_FEATURE_LOCKED"))
                                finish()
                            }
                            onPremiumLocked {
                                startActivity(LottieActivity.createIntent(this@LoanDashboardActivity, "LOTTIE_PREMIUM_FEATURE_LOCKED"))
                                finish()
                            }
                            onProcessed {
                                ViewUtils.showEmpty(fl_main_content, title = getString(R.string.label_loan_processed_credit_title), desc = getString(R.string.label_loan_processed_credit))
                            }
                            onAllowed {
                                // The button is enabled here, but its click action is only set in
                                // bindDashboard once the detail request succeeds.
                                observeLoanDetail()
                                btnSubmit?.isEnabled = true
                            }
                            // Replaces the detail card with the status panel; the button's enabled
                            // state is then set by observeLoanStatus from the status value.
                            onActive {
                                loanDetail?.hide()
                                loanStatus?.show()
                                btnSubmit?.text = "AJUKAN"
                                observeLoanStatus()
                                // This click action opens LoanLandingActivity whatever status is
                                // returned later, though a disabled button does not receive
                                // clicks.
                                btnSubmit.setOnClickListener {
                                    startActivity(LoanLandingActivity.createIntent(this@LoanDashboardActivity))
                                }
                            }
                        }
                    }
                    is Resource.Failure -> {
                        // The handler's block draws an error view whose retry hides
                        // cl_main_content and observes the same state LiveData again.
                        ErrorHandler.handle(this, it.throwable) {
                            ViewUtils.showError(fl_main_content) {
                                onRetry {
                                    ViewStateUtils.hide(cl_main_content)
                                    observeLoanState()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun observeLoanDetail() {
        detailData?.removeObservers(this)
        // Follows the same remove-then-observe pattern as observeLoanState, so a retry leaves one
        // detail observer.
        viewModel.detail.also { detailData = it }.observe(this, Observer { response ->
            response?.let {
                when (it) {
                    is Resource.Loading -> {
                        // Uses the same placeholder as the state request, so a `false` from either
                        // request hides the loader shown for the other.
                        setLoading(it.loading)
                    }
                    is Resource.Success -> {
                        bindDashboard(it.data)
                    }
                    is Resource.Failure -> {
                        showErrorWithRetry(it.throwable)
                    }
                }
            }
        })
    }

    private fun observeLoanStatus() {
        statusData?.removeObservers(this)
        viewModel.status.also { statusData = it }.observe(this, Observer { response ->
            response?.let {
                when (it) {
                    is Resource.Loading -> {
                        // The status request shows its progress in the dialog, leaving the main
                        // content visible.
                        statusView.setLoading(it.loading)
                    }
                    is Resource.Success -> {
                        val loanStatus = it.data
                        // Only the exact string "allow" picks the first banner and enables the
                        // button. For example, "allow" enables it, while "ALLOW", "deny" or an
                        // empty string selects the second banner and disables it.
                        val banner = when (loanStatus.status) {
                            "allow" -> "Ajukan kredit untuk memulai peminjaman"
                            else -> "Kredit Agen belum tersedia untuk Anda"
                        }
                        tvSubmitLoanStatus?.text = banner
                        btnSubmit?.isEnabled = loanStatus.status == "allow"
                    }
                    is Resource.Failure -> {
                        // Unlike the other two requests, no retry view is given here, so the
                        // banner and button keep their previous state.
                        ErrorHandler.handle(this, it.throwable)
                    }
                }
            }
        })
    }

    /**
     * The retry re-subscribes only to the detail LiveData, not to the overall state.
     */
    private fun showErrorWithRetry(throwable: Throwable) {
        ErrorHandler.handle(this, throwable) {
            ViewUtils.showError(fl_main_content) {
                onRetry {
                    ViewStateUtils.hide(cl_main_content)
                    observeLoanDetail()
                }
            }
        }
    }

    /**
     * Shows the detail-shaped placeholder layout inside fl_main_content while loading and removes
     * it when loading ends.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            ViewUtils.showLoading(
                fl_main_content,
                R.layout.layout_loading_default_detail
            )
        } else {
            ViewUtils.hideLoading(fl_main_content)
        }
    }

    /**
     * Each successful detail replaces the button's click action, so the click always opens the
     * recharge flow with the latest detail.
     */
    private fun bindDashboard(detail: LoanDetail) {
        fillDetail(detail)
        btnSubmit.setOnClickListener {
            startActivity(
                ViewModelFactory(application).create(RechargeViewModel::class.java)
                    .openWith(this, detail, false)
            )
        }
    }


    /**
     * Binds nothing if the loanDetail view is absent. Inside `run` the receiver is that view, so
     * the activity is named explicitly for Glide and for the date formatting.
     */
    private fun fillDetail(detail: LoanDetail) {
        loanDetail?.run {
            tvPlansId.text = detail.planId
            tvPlansBalance.setAmount(detail.balance)
            tvPlansProvider.text = detail.provider
            Glide.with(this@LoanDashboardActivity).load(detail.logoUrl).into(ivLogo)
            // The badge text and its background both come from LoanStatusHelper, keyed on the same
            // status value.
            tvSubscribeStatus.text = LoanStatusHelper.label(detail.status)
            tvSubscribeStatus.setBackgroundResource(LoanStatusHelper.backgroundRes(detail.status))
            // formatDate returns a pair, and only its first part is shown.
            tvDueDate.text = ActivityUtils.formatDate(detail.dueDate, this@LoanDashboardActivity).first
            tvTotalUsage.setAmount(detail.totalUsage)
            // Days are printed as-is with a suffix; for example, a delay of 3 becomes "3 Hari".
            tvDelayDay.text = "${detail.delayDays} Hari"
            // The daily penalty is built as "Rp " plus the formatCurrency text plus "/hari", while
            // the other amounts go through setAmount.
            tvPenalty.text ="Rp ${detail.penaltyPerDay.formatCurrency()}/hari"
            tvTotalPenalty.setAmount(detail.totalPenalty)
        }
    }
}
