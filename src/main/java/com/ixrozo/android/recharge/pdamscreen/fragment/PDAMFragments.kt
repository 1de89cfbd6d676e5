/*
 * Holds the two steps of a water bill. The utility list passes the chosen utility's code, its
 * first plan's code and its name to the host. The customer number step adds only a factory.
 */
package com.ixrozo.android.recharge.pdamscreen.fragment

import com.ixrozo.android.recharge.pdam.activity.PDAMActivityListener
import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_PLAN
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.OperatorListFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs
import com.ixrozo.data.product.remote.model.Operator

/** The water utilities, by region. */
class PDAMPlanDetailFragment : OperatorListFragment() {

    override fun onOperator(operator: Operator) =
        host<PDAMActivityListener>().onProductSelected(operator.code, operator.plans.first().code, operator.name)

    companion object {
        fun newInstance(category: String, rechargeNo: String?) = PDAMPlanDetailFragment().withArgs(KEY_TYPE to category, KEY_RECHARGE_NO to rechargeNo)
    }
}

/** The customer number of a water bill of the chosen utility. */
class PDAMPlanChooserFragment : BillNumberFragment() {

    companion object {
        /**
         * A null or empty recharge number falls back to the customer number. For example, "" with
         * customer number "123" stores "123", while a recharge number of "456" is kept.
         */
        fun newInstance(category: String, operatorCode: String, planCode: String, name: String, rechargeNo: String?, customerNo: String) =
            PDAMPlanChooserFragment().withArgs(KEY_TYPE to category, KEY_OPERATOR to operatorCode, KEY_PLAN to planCode, KEY_RECHARGE_NO to (rechargeNo?.ifEmpty { null } ?: customerNo))
    }
}
