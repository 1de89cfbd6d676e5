/*
 * Shows a loan's bill and lets the user pay it by submitting an unsubscribe request. The loan data
 * comes from a LoanDashboardViewEntity placed in the intent by createIntent. onCreate calls
 * setupViews, which fills a header, an itemised list with a total and a pay button. Confirming the
 * pay dialog calls unsubscribe. That method observes the view model's result: Loading toggles a
 * loading dialog, Success replaces this screen with LoanPaymentSuccessActivity, and Failure shows
 * an error message.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.loan.adapter.DividerRow
import com.ixrozo.android.loan.adapter.FeeRow
import com.ixrozo.android.loan.adapter.LabelValueRow
import com.ixrozo.android.loan.adapter.LoanInfoRow
import com.ixrozo.android.loan.adapter.LoanPaymentAdapter
import com.ixrozo.android.order.common.widget.metaheader.OrderMetaHeaderCustomView
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.ValidationError
import com.ixrozo.design.atom.card.OrderItemsCardCustomView
import core.feature.loan.presentation.TermsViewModel
import core.module.main.loan.model.LoanDashboardViewEntity
import core.module.main.loan.model.UnsubscribeRequest
import core.module.main.loan.model.UnsubscribeResult
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem
import com.ixrozo.common.extension.CurrencyFormatter
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoanPaymentUnsubscribeActivity : AppCompatActivity() {

    /**
     * Built lazily through ItemsAdapterFactory with an empty list; setupViews fills it later
     * through setItems.
     */
    private val adapter by lazy(ItemsAdapterFactory)
    private val viewModel: TermsViewModel by viewModel()
    private val loadingHelper by lazy { LoadingDialog(this) }
    /**
     * Read on first access from setupViews. The !! throws if the activity was started without this
     * extra, so launch it through createIntent.
     */
    private val dashboardViewEntity: LoanDashboardViewEntity by lazy {
        intent.getParcelableExtra<LoanDashboardViewEntity>(EXTRA_LOAN_DASHBOARD_VIEW_ENTITY)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = R.layout.activity_loan_payment_unsubscribe
        setContentView(contentView)
        setupViews()
    }

    /**
     * The toolbar home arrow behaves like the back button; every other item falls through to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?) =
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    /**
     * Defaults to false when the extra is missing. It becomes the only argument of the
     * UnsubscribeRequest.
     */
    private fun isResubscribed() = intent.getBooleanExtra(EXTRA_IS_RESUBSCRIBED, false)

    /**
     * The lambda passed to handleError shows the server's own message for a ValidationError and a
     * generic message for anything else.
     */
    private fun showErrorDialog(error: Throwable) {
        handleError(
            error,
            { err ->
                if (err is ValidationError) {
                    showErrorMessage(err.errorMessage)
                } else {
                    showErrorMessage()
                }
            }
        )
    }

    private fun showLoading(show: Boolean) = loadingHelper.toggle(show)

    /**
     * finish runs before the next activity starts, so back from the success screen does not return
     * here. A status of "allow" passes true to createIntent; any other string uses the
     * one-argument overload.
     */
    private fun navigateToResult(result: String) {
        finish()

        if (result == "allow") {
            startActivity(LoanPaymentSuccessActivity.createIntent(this, true))
        } else {
            startActivity(LoanPaymentSuccessActivity.createIntent(this))
        }
    }

    /**
     * Each call starts a new request and attaches a new observer bound to this activity's
     * lifecycle. LiveData detaches that observer when the activity is destroyed.
     */
    private fun unsubscribe() {
        val resultLoanNextSkippedLiveData =
            viewModel.submitUnsubscribe(UnsubscribeRequest(isResubscribed()))

        val observer = Observer<Resource<UnsubscribeResult>> {
            // The status is compared as text in navigateToResult, so its toString output decides
            // which success screen opens.
            when (it) {
                is Resource.Loading -> showLoading(it.isLoading)
                is Resource.Success -> navigateToResult(it.data.status.toString())
                is Resource.Failure -> showErrorDialog(it.error)
            }
        }

        resultLoanNextSkippedLiveData.observe(
            this,
            observer
        )
    }

    private fun setupViews() {
        setupToolbar()

        // Four plain-text header rows. The due date shows only the first element of the pair from
        // ActivityUtils.formatDate. daysLate gets a " Hari" suffix, so 3 becomes "3 Hari".
        findViewById<OrderMetaHeaderCustomView>(R.id.orderMetaHeader).setMetaHeaderData(
            metaHeader = listOf(
                MetaHeaderItem(
                    label = "Loan ID",
                    info = dashboardViewEntity.loanId,
                    type = "text"
                ),
                MetaHeaderItem(
                    label = "Nama",
                    info = dashboardViewEntity.name,
                    type = "text"
                ),
                MetaHeaderItem(
                    label = "Jatuh Tempo",
                    info = ActivityUtils.formatDate(dashboardViewEntity.dueDate, this).first,
                    type = "text"
                ),
                MetaHeaderItem(
                    label = "Hari Terlambat",
                    info = "${dashboardViewEntity.daysLate} Hari",
                    type = "text"
                )
            ),
            metaDetail = null
        )

        findViewById<OrderItemsCardCustomView>(R.id.orderItemsCard).let { view ->
            view.recyclerView.setPadding(0, 16, 0, 16)
            view.setAdapterWithOptionalDecoration(
                adapter = adapter,
                withDecoration = false
            )


            // Rows render in list order: summary, usage, divider, admin fee, late fee.
            val items = listOf(
                LoanInfoRow.Item(
                    dashboardViewEntity.summaryTitle,
                    dashboardViewEntity.summarySubtitle
                ),
                LabelValueRow.Item(
                    "Total Penggunaan",
                    "Rp ${CurrencyFormatter.format(dashboardViewEntity.totalUsage)}"
                ),
                DividerRow.Item(),
                FeeRow.Item(
                    "Biaya Administrasi",
                    "Rp ${CurrencyFormatter.format(dashboardViewEntity.adminFee)}"
                ),
                FeeRow.Item(
                    "Denda Keterlambatan",
                    "Rp ${CurrencyFormatter.format(dashboardViewEntity.lateFee)}"
                )
            )
            adapter.setItems(items)
            view.setLabelTotalText("Total Tagihan")
            // The total is lateFee + adminFee + totalUsage. For example, 10000 + 5000 + 100000
            // gives 115000. The confirmation dialog repeats the same sum, so both places must
            // change together.
            view.setTotalOrderText(dashboardViewEntity.lateFee + dashboardViewEntity.adminFee + dashboardViewEntity.totalUsage)
        }
        // The safe call skips the listener if the layout has no payButton. Payment starts only
        // from the dialog's onYes.
        findViewById<Button>(R.id.payButton)?.setOnClickListener {
            ConfirmationDialog
                .create(
                    this,
                    ConfirmationDialogData(
                        "Konfirmasi Pembayaran",
                        "Anda yakin ingin melakukan pembayaran untuk pinjaman" +
                                " dengan Loan ID - ${dashboardViewEntity.loanId}" +
                                "?<br/><br/>Deposit Anda akan terpotong senilai Rp ${CurrencyFormatter.format(dashboardViewEntity.lateFee + dashboardViewEntity.adminFee + dashboardViewEntity.totalUsage)}" +
                                "?",
                        btnNo = "BATAL",
                        btnYes = "BAYAR",
                        onYes = {
                            unsubscribe()
                        }
                    )
                )
                .show()
        }
    }

    /**
     * An object implementing the function type () -> LoanPaymentAdapter, so it can be handed to
     * lazy as the initializer.
     */
    private object ItemsAdapterFactory : () -> LoanPaymentAdapter {
        override fun invoke() = LoanPaymentAdapter(arrayListOf())
    }

    companion object {
        private const val EXTRA_LOAN_DASHBOARD_VIEW_ENTITY =
            "EXTRA_LOAN_DASHBOARD_VIEW_ENTITY"
        private const val EXTRA_IS_RESUBSCRIBED = "EXTRA_IS_RESUBSCRIBED"

        /**
         * Packs the two extras this activity reads. The entity is read back with
         * getParcelableExtra, so it travels as a Parcelable.
         */
        fun createIntent(
            context: Context,
            dashboardViewEntity: LoanDashboardViewEntity,
            isResubscribed: Boolean
        ) =
            Intent(context, LoanPaymentUnsubscribeActivity::class.java).apply {
                putExtra(EXTRA_LOAN_DASHBOARD_VIEW_ENTITY, dashboardViewEntity)
                putExtra(EXTRA_IS_RESUBSCRIBED, isResubscribed)
            }
    }
}
