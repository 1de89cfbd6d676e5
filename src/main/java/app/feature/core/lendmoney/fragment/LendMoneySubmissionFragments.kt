/*
 * Three list screens that differ only in what they load and how each item becomes a row:
 * collateral types, past submissions, and one submission's fields. The first two open a new
 * activity on tap. The detail screen builds its rows without onClick, so they do not respond to
 * taps. All three rely on LendMoneyListFragment for the loading, empty and error states.
 */
package app.feature.core.lendmoney.fragment

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import com.ixrozo.android.lendmoney.activity.LendMoneyInputNominalActivity
import com.ixrozo.android.lendmoney.activity.LendMoneySubmissionDetailActivity
import com.ixrozo.common.extension.formatCurrency
import shared.data.entity.lendmoney.model.CollateralType
import shared.data.entity.lendmoney.model.LoanDetailResponse
import shared.data.entity.lendmoney.model.LoanHistory

/** The hub's first tab: the collateral types that a customer's loan can rest on, with their nominals; one begins an application. */
class LendMoneySubmissionFragment : LendMoneyListFragment<List<CollateralType>>() {

    override fun load() = viewModel.getCollateralTypes()

    override fun rows(data: List<CollateralType>) = data.map {
        // Only the label formats the bounds as currency. The raw bounds and the step go on to the
        // nominal screen unformatted.
        Row(it.name, "Rp ${it.minNominal.toDouble().formatCurrency()} - Rp ${it.maxNominal.toDouble().formatCurrency()}") {
            startActivity(LendMoneyInputNominalActivity.createIntent(requireContext(), it.id, it.minNominal, it.maxNominal, it.nominalStep))
        }
    }

    companion object {
        fun newInstance() = LendMoneySubmissionFragment()
    }
}

/** The hub's second tab: the submissions made, each opening its detail. */
class LendMoneySubmissionListFragment : LendMoneyListFragment<List<LoanHistory>>() {

    /**
     * Always offset 0, the first page; no later page is requested here.
     */
    override fun load() = viewModel.getLoans(0)

    override fun rows(data: List<LoanHistory>) = data.map {
        // The title has two lines: the customer's name, then the collateral type and status.
        Row("${it.customerName}\n${it.collateralType} · ${it.status}", "Rp ${it.nominal.formatCurrency()}") {
            startActivity(LendMoneySubmissionDetailActivity.createIntent(requireContext(), it.id))
        }
    }

    override fun empty() = getString(R.string.label_lend_money_empty) to getString(R.string.label_lend_money_empty_description)

    companion object {
        fun newInstance() = LendMoneySubmissionListFragment()
    }
}

/** One submission: the customer, the collateral, the loan and its instalments, its state. */
class LendMoneySubmissionDetailFragment : LendMoneyListFragment<LoanDetailResponse>() {

    /**
     * A missing loan id is sent as an empty string.
     */
    override fun load() = viewModel.getLoan(requireArguments().getString(LOAN_ID).orEmpty())

    override fun rows(data: LoanDetailResponse) = listOf(
        Row("ID Pengajuan", data.id),
        Row("Nama Nasabah", data.customerName),
        Row("No. HP", data.phoneNumber),
        Row("Jaminan", data.collateralType),
        Row("Nominal Pinjaman", "Rp ${data.nominal.formatCurrency()}"),
        Row("Tenor", "${data.totalMonths} Bulan"),
        Row("Cicilan per Bulan", "Rp ${data.monthlyInstallment.formatCurrency()}"),
        Row("Penyedia", data.provider),
        Row("Tanggal Pengajuan", data.createdAt),
        Row("Status", data.status)
    )

    companion object {
        // This key is private to this class, so only its newInstance and load use it.
        private const val LOAN_ID = "LOAN_ID"

        fun newInstance(loanId: String?) = LendMoneySubmissionDetailFragment().apply { arguments = bundleOf(LOAN_ID to loanId) }
    }
}
