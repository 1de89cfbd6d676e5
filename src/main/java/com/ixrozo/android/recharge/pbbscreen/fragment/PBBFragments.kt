/*
 * Holds the three steps of a land tax payment: the region, the range of tax years and the tax
 * object number. The region step loads the operator for the given type and code and passes the
 * chosen plan's code to the host. The year step turns the chosen row into a month count for the
 * host. The number step keeps that count under KEY_MONTHS along with the earlier choices.
 */
package com.ixrozo.android.recharge.pbbscreen.fragment

import android.os.Bundle
import android.view.View
import com.ixrozo.android.R
import com.ixrozo.android.recharge.pbb.activity.PBBActivityListener
import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MONTHS
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_PLAN
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment
import java.util.Calendar

private const val KEY_CATEGORY = "CATEGORY_CODE"

/** The regions whose land tax the operator collects. */
class PBBPlanChooserFragment : RechargeStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title(getString(R.string.label_choose_region))
        load(viewModel.operator(arg(KEY_TYPE)!!, arg(KEY_OPERATOR)!!)) { operator ->
            rows(operator.plans.map { it.name to null }) { host<PBBActivityListener>().onPlanSelected(operator.plans[it].code) }
        }
    }

    companion object {
        fun newInstance(categoryCode: String, typeCode: String, operatorCode: String) =
            PBBPlanChooserFragment().withArgs(KEY_CATEGORY to categoryCode, KEY_TYPE to typeCode, KEY_OPERATOR to operatorCode)
    }
}

/** The first tax year to pay, up to this one: its months go on to the inquiry. */
class PBBYearFragment : RechargeStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title(getString(R.string.label_choose_year))
        // Taken from the device clock each time the view is created.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Row 0 is the current year and gives 12 months, row 1 gives 24, and row 2, two years
        // back, gives 36.
        rows((0..2).map { getString(R.string.label_tax_year, year - it) to null }) { host<PBBActivityListener>().onYearSelected(12 * (it + 1)) }
    }

    companion object {
        fun newInstance(categoryCode: String, typeCode: String, operatorCode: String, planCode: String) =
            PBBYearFragment().withArgs(KEY_CATEGORY to categoryCode, KEY_TYPE to typeCode, KEY_OPERATOR to operatorCode, KEY_PLAN to planCode)
    }
}

/** The tax object number (NOP). */
class PBBInputNumberFragment : BillNumberFragment() {

    override val hintRes = R.string.hint_tax_number

    companion object {
        fun newInstance(categoryCode: String, typeCode: String, operatorCode: String, planCode: String, maxMonth: Int) =
            PBBInputNumberFragment().withArgs(KEY_CATEGORY to categoryCode, KEY_TYPE to typeCode, KEY_OPERATOR to operatorCode, KEY_PLAN to planCode, KEY_MONTHS to maxMonth)
    }
}
