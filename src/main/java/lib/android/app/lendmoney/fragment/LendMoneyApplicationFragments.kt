/*
 * Screens of a money-lending application that hand off to one another through activities and
 * Bundle arguments. A nominal is checked against the collateral type's range and step, and then
 * offers are listed. Taking an offer starts a LoanFormViewModel form. The form's fields are filled
 * in their own activities, checked for completeness, and shown for confirmation before they are
 * submitted. The form screens read the form by tenorId.
 */
package lib.android.app.lendmoney.fragment

import android.content.Intent
import android.text.InputType
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.feature.core.lendmoney.fragment.LendMoneyFieldFragment
import app.feature.core.lendmoney.fragment.LendMoneyListFragment
import app.feature.lendmoney.loanform.LoanForm
import app.feature.lendmoney.loanform.LoanFormViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.lendmoney.activity.LendMoneyConfirmationActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormAddressActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormEmailActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormNameActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormNikActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormOccupationActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormPhoneNumberActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormWarrantyDetailsActivity
import com.ixrozo.android.lendmoney.activity.LendMoneySelectTenorActivity
import com.ixrozo.android.lendmoney.activity.LendMoneySubmissionActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyTermsAndConditionActivity
import com.ixrozo.common.extension.formatCurrency
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.data.entity.lendmoney.model.LoanOffer

/**
 * These Bundle keys are shared by every newInstance and argument getter in this file. Reading a
 * key that was never put gives the Bundle default: 0, 0.0 or null.
 */
private const val COLLATERAL_TYPE_ID = "COLLATERAL_TYPE_ID"
private const val START_INPUT = "START_INPUT"
private const val END_INPUT = "END_INPUT"
private const val INPUT_STEP = "INPUT_STEP"
private const val LOAN_NOMINAL = "LOAN_NOMINAL"
private const val MONTH = "MONTH"
private const val TENOR_ID = "TENOR_ID"
private const val COLLATERAL_TYPE_NAME = "COLLATERAL_TYPE_NAME"

/**
 * Whole rupiah with an "Rp " prefix, the number formatted by formatCurrency.
 */
private fun Long.rupiah() = "Rp ${toDouble().formatCurrency()}"

/** The nominal to lend, from the collateral type's least to its most, in its steps; then its tenors. */
class LendMoneyInputNominalFragment : LendMoneyFieldFragment(R.string.label_lend_money_nominal, InputType.TYPE_CLASS_NUMBER) {

    /**
     * Read from the arguments on every access; a missing key gives 0.
     */
    private val start get() = requireArguments().getLong(START_INPUT)
    private val end get() = requireArguments().getLong(END_INPUT)
    private val step get() = requireArguments().getLong(INPUT_STEP)

    override fun value() = ""

    override fun hint() = "${start.rupiah()} - ${end.rupiah()}"

    override fun error(text: String): String? {
        val nominal = text.toLongOrNull()
        // A value is accepted only if it parses as a Long, lies within start..end inclusive, and
        // sits a whole number of steps above start. A step of 0 or less skips the step check.
        // Example: with start 1,000,000, end 5,000,000 and step 500,000, the value 2,500,000
        // leaves remainder 0 and passes, while 2,600,000 leaves 100,000 and fails.
        val allowed = nominal != null && nominal in start..end && (step <= 0 || (nominal - start) % step == 0L)
        return if (allowed) null else getString(R.string.error_lend_money_nominal, start.rupiah(), end.rupiah(), step.rupiah())
    }

    /**
     * The typed nominal goes on as a Double. A missing collateral type id becomes an empty string.
     */
    override fun submit(text: String) = startActivity(
        LendMoneySelectTenorActivity.createIntent(requireContext(), requireArguments().getString(COLLATERAL_TYPE_ID).orEmpty(), text.toDouble())
    )

    companion object {
        fun newInstance(collateralTypeId: String?, startInput: Long, endInput: Long, inputStep: Long) = LendMoneyInputNominalFragment().apply {
            arguments = bundleOf(COLLATERAL_TYPE_ID to collateralTypeId, START_INPUT to startInput, END_INPUT to endInput, INPUT_STEP to inputStep)
        }
    }
}

/** The providers' offers for the nominal over the months, with their instalments; the one taken begins the application, at its terms. */
class LendMoneyLayawayPlanFragment : LendMoneyListFragment<List<LoanOffer>>() {

    private val form: LoanFormViewModel by viewModel()

    /**
     * Offers are fetched through the base class's viewModel for the collateral type, nominal and
     * month count in the arguments. These default to empty, 0.0 and 0.
     */
    override fun load() = requireArguments().run {
        viewModel.getOffers(getString(COLLATERAL_TYPE_ID).orEmpty(), getDouble(LOAN_NOMINAL), getInt(MONTH))
    }

    override fun rows(data: List<LoanOffer>) = data.map {
        Row(it.provider, getString(R.string.label_lend_money_installment, it.monthlyInstallment.formatCurrency())) {
            // The form is started with this offer and the nominal before the terms screen is
            // opened with the offer's tenorId.
            form.start(it, requireArguments().getDouble(LOAN_NOMINAL))
            startActivity(LendMoneyTermsAndConditionActivity.createIntent(requireContext(), it.tenorId))
        }
    }

    companion object {
        fun newInstance(collateralTypeId: String?, loanNominal: Double, month: Int) = LendMoneyLayawayPlanFragment().apply {
            arguments = bundleOf(COLLATERAL_TYPE_ID to collateralTypeId, LOAN_NOMINAL to loanNominal, MONTH to month)
        }
    }
}

/** The loan form: the customer's data step by step, each opening its screen; once all are filled, the confirmation. */
class LendMoneyLoanFormFragment : LendMoneyListFragment<LoanForm>() {

    private val form: LoanFormViewModel by viewModel()

    private val tenorId get() = requireArguments().getString(TENOR_ID).orEmpty()

    /**
     * This stays false until the first onResume, so only later resumes show the rows again.
     */
    private var shown = false

    /**
     * The form is read synchronously and wrapped in a Resource. Any exception from form.form
     * becomes a Failure instead of escaping, and the LiveData holds the value from the moment it
     * is created.
     */
    override fun load() = MutableLiveData(runCatching { Resource.Success(form.form(tenorId)) }.getOrElse { Resource.Failure<LoanForm>(it) })

    override fun rows(data: LoanForm): List<Row> {
        val context = requireContext()
        val collateralTypeName = requireArguments().getString(COLLATERAL_TYPE_NAME).orEmpty()
        // The street comes first, then the regions in reverse order, with null regions and empty
        // parts dropped. Example: street "S" with regions [A, null, C] gives "S, C, A". If every
        // part is empty, the result is empty and the row shows the not-filled label.
        val address = (listOf(data.street) + data.regions.reversed().map { it?.name.orEmpty() }).filter { it.isNotEmpty() }.joinToString(", ")
        // Type and year, with null or empty ones dropped. For example, type "T" with year "" gives
        // "T".
        val warranty = listOfNotNull(data.warrantyType, data.warrantyYear).filter { it.isNotEmpty() }.joinToString(", ")
        // Intents are built on every rows call. Each row opens its field's activity with the
        // tenorId, and the warranty row also passes the collateral type name.
        return listOf(
            Triple(R.string.label_lend_money_name, data.name, LendMoneyLoanFormNameActivity.createIntent(context, tenorId)),
            Triple(R.string.label_lend_money_nik, data.nik, LendMoneyLoanFormNikActivity.createIntent(context, tenorId)),
            Triple(R.string.label_lend_money_phone, data.phoneNumber, LendMoneyLoanFormPhoneNumberActivity.createIntent(context, tenorId)),
            Triple(R.string.label_lend_money_email, data.email, LendMoneyLoanFormEmailActivity.createIntent(context, tenorId)),
            Triple(R.string.label_lend_money_occupation, data.occupation, LendMoneyLoanFormOccupationActivity.createIntent(context, tenorId)),
            Triple(R.string.label_lend_money_address, address, LendMoneyLoanFormAddressActivity.createIntent(context, tenorId)),
            Triple(R.string.label_lend_money_warranty, warranty, LendMoneyLoanFormWarrantyDetailsActivity.createIntent(context, tenorId, collateralTypeName))
        ).map { (title, value, intent) -> Row(getString(title), value.ifEmpty { getString(R.string.label_lend_money_not_filled) }) { startActivity(intent) } }
    }

    override fun button() = R.string.label_lend_money_next to {
        // Completeness is checked on a fresh read of the form, not on the rows shown.
        if (form.form(tenorId).isComplete) startActivity(LendMoneyConfirmationActivity.createIntent(requireContext(), tenorId))
        else requireActivity().showErrorMessage(getString(R.string.error_lend_money_incomplete))
    }

    override fun onResume() {
        super.onResume()
        // Every resume after the first, such as coming back from a field's screen, calls the base
        // show() again so values edited there can appear.
        if (shown) show()
        shown = true
    }

    companion object {
        fun newInstance(collateralTypeName: String?, tenorId: String?) =
            LendMoneyLoanFormFragment().apply { arguments = bundleOf(COLLATERAL_TYPE_NAME to collateralTypeName, TENOR_ID to tenorId) }
    }
}

/** The application as it will be sent; sent, it shows among the submissions. */
class LendMoneyConfirmationFragment : LendMoneyListFragment<LoanForm>() {

    private val form: LoanFormViewModel by viewModel()

    private val tenorId get() = requireArguments().getString(TENOR_ID)

    override fun load() = MutableLiveData(runCatching { Resource.Success(form.form(tenorId)) }.getOrElse { Resource.Failure<LoanForm>(it) })

    /**
     * Amounts go through toLong first, so fractions are dropped. For example, a nominal of
     * 1,500,000.75 is shown as the rupiah of 1,500,000.
     */
    override fun rows(data: LoanForm) = with(data) {
        listOf(
            R.string.label_lend_money_collateral to offer.collateralType,
            R.string.label_lend_money_nominal to nominal.toLong().rupiah(),
            R.string.label_lend_money_tenor to getString(R.string.label_lend_money_months, offer.totalMonths),
            R.string.label_lend_money_provider to offer.provider,
            R.string.label_lend_money_monthly to offer.monthlyInstallment.toLong().rupiah(),
            R.string.label_lend_money_name to name,
            R.string.label_lend_money_nik to nik,
            R.string.label_lend_money_phone to phoneNumber,
            R.string.label_lend_money_email to email,
            R.string.label_lend_money_occupation to occupation,
            R.string.label_lend_money_address to (listOf(street) + regions.reversed().map { it?.name.orEmpty() }).joinToString(", "),
            R.string.label_lend_money_warranty to listOfNotNull(warrantyType, warrantyYear).joinToString(", ")
        ).map { (title, value) -> Row(getString(title), value) }
    }

    override fun button() = R.string.label_lend_money_submit to {
        // Each tap starts a submit and observes it for this view's lifetime. Only Success and
        // Failure act; other states are ignored.
        form.submit(tenorId).observe(viewLifecycleOwner, Observer {
            // On success the submission screen opens at PAGE_INDEX 1. FLAG_ACTIVITY_CLEAR_TOP
            // closes any activities above an existing instance of it in the task. A failure goes
            // to handleError.
            when (it) {
                is Resource.Success -> startActivity(
                    LendMoneySubmissionActivity.createIntent(requireContext()).putExtra("PAGE_INDEX", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                is Resource.Failure -> requireActivity().handleError(it.error)
                else -> Unit
            }
        })
    }

    companion object {
        fun newInstance(tenorId: String?) = LendMoneyConfirmationFragment().apply { arguments = bundleOf(TENOR_ID to tenorId) }
    }
}
