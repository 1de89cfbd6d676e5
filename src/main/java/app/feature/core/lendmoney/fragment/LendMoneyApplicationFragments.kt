/*
 * These are the steps of a new application, built on LendMoneyListFragment. The tenor list opens
 * the layaway-plan activity with the collateral type id, the nominal and the months. The
 * collateral pages pick from fixed lists rather than from the server. Each collateral page wraps
 * its options in a LiveData that is already successful. It stores the tapped option in the
 * LoanForm that LoanFormViewModel keeps under the tenor id, and moves on only when that save
 * reports success. The year page reuses the type page's flow and changes only its options, what it
 * saves and where it goes next.
 */
package app.feature.core.lendmoney.fragment

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.feature.lendmoney.loanform.LoanForm
import app.feature.lendmoney.loanform.LoanFormViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.lendmoney.activity.LendMoneyLayawayPlanActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormWarrantyDetailsActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.data.entity.lendmoney.model.Tenor
import java.util.Calendar

/**
 * These argument keys are private to this file, so only its fragments read them.
 */
private const val COLLATERAL_TYPE_ID = "COLLATERAL_TYPE_ID"
private const val LOAN_NOMINAL = "LOAN_NOMINAL"
private const val PAGE = "PAGE"
private const val TENOR_ID = "TENOR_ID"
private const val COLLATERAL_TYPE_NAME = "COLLATERAL_TYPE_NAME"

/** The months that the collateral type can be lent over; one opens the providers' offers for the nominal. */
class LendMoneySelectTenorFragment : LendMoneyListFragment<List<Tenor>>() {

    /**
     * A missing collateral type id becomes an empty string, and that string is still sent.
     */
    override fun load() = viewModel.getTenors(requireArguments().getString(COLLATERAL_TYPE_ID).orEmpty())

    override fun rows(data: List<Tenor>) = data.map {
        // The arguments are read at tap time. A missing nominal reads as 0.0 from getDouble.
        Row(getString(R.string.label_lend_money_months, it.totalMonths), "") {
            val arguments = requireArguments()
            startActivity(
                LendMoneyLayawayPlanActivity.createIntent(
                    requireContext(), arguments.getString(COLLATERAL_TYPE_ID).orEmpty(), arguments.getDouble(LOAN_NOMINAL), it.totalMonths
                )
            )
        }
    }

    companion object {
        fun newInstance(collateralTypeId: String?, loanNominal: Double) =
            LendMoneySelectTenorFragment().apply { arguments = bundleOf(COLLATERAL_TYPE_ID to collateralTypeId, LOAN_NOMINAL to loanNominal) }
    }
}

/**
 * A page of the collateral's details: its type (for a house, its certificate), picked from the
 * choices of the collateral; a vehicle's goes on to its year, a house's is done.
 */
open class LendMoneyLoanFormTypeDetailWarrantyFragment : LendMoneyListFragment<List<String>>() {

    /**
     * The form data lives in the LoanForms map this view model is given, not in the view model
     * itself.
     */
    protected val form: LoanFormViewModel by viewModel()

    protected val tenorId get() = requireArguments().getString(TENOR_ID).orEmpty()

    /**
     * A missing collateral type name is not a house, so next takes the vehicle path.
     */
    protected val isHouse get() = requireArguments().getString(COLLATERAL_TYPE_NAME) == LoanForm.HOUSE

    /**
     * Any name not matched, including a missing one, gets the house certificate list.
     */
    open fun options(): List<String> = resources.getStringArray(
        when (requireArguments().getString(COLLATERAL_TYPE_NAME)) {
            "BPKB Motor" -> R.array.lend_money_motor_types
            "BPKB Mobil" -> R.array.lend_money_car_types
            else -> R.array.lend_money_house_certificates
        }
    ).toList()

    open fun save(option: String) = form.updateWarrantyType(tenorId, option)

    open fun next() {
        // The cast expects LendMoneyLoanFormWarrantyDetailsActivity as host. For a vehicle, any
        // other host throws ClassCastException.
        if (isHouse) requireActivity().finish() else (requireActivity() as LendMoneyLoanFormWarrantyDetailsActivity).loadWarrantyOptions(tenorId)
    }

    /**
     * The options are known up front, so no request is made and the list shows at once.
     */
    override fun load(): LiveData<Resource<List<String>>> = MutableLiveData<Resource<List<String>>>(Resource.Success(options()))

    override fun rows(data: List<String>) = data.map { option ->
        Row(option, "") {
            // LoanFormViewModel.now builds the save's LiveData with its value already set, so this
            // observer fires immediately. A Failure, such as no form kept for the tenor, leaves
            // the page where it is.
            save(option).observe(viewLifecycleOwner, Observer { if (it is Resource.Success) next() })
        }
    }

    companion object {
        fun newInstance(page: Int, tenorId: String?, collateralTypeName: String?) = LendMoneyLoanFormTypeDetailWarrantyFragment().with(page, tenorId, collateralTypeName)

        /**
         * This is generic so the year page's newInstance reuses the same argument keys and still
         * returns its own type.
         */
        internal fun <F : LendMoneyLoanFormTypeDetailWarrantyFragment> F.with(page: Int, tenorId: String?, collateralTypeName: String?): F =
            apply { arguments = bundleOf(PAGE to page, TENOR_ID to tenorId, COLLATERAL_TYPE_NAME to collateralTypeName) }
    }
}

/** A vehicle's second page: the year on its registration, this year and the 14 before it; then the collateral is done. */
class LendMoneyLoanFormYearDetailWarrantyFragment : LendMoneyLoanFormTypeDetailWarrantyFragment() {

    /**
     * If the current year is Y, the options run from Y down to Y-14, newest first, 15 in all.
     */
    override fun options() = Calendar.getInstance().get(Calendar.YEAR).let { year -> (0 until 15).map { (year - it).toString() } }

    override fun save(option: String) = form.updateWarrantyYear(tenorId, option)

    /**
     * This finishes without checking isHouse, since only the vehicle path reaches this page.
     */
    override fun next() = requireActivity().finish()

    companion object {
        fun newInstance(page: Int, tenorId: String?, collateralTypeName: String?) = LendMoneyLoanFormYearDetailWarrantyFragment().with(page, tenorId, collateralTypeName)
    }
}
