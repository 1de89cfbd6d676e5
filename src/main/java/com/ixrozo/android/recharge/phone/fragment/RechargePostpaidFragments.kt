/*
 * Holds the postpaid steps for mobile and fixed-line bills, with an operator list and a number
 * step for each. The operator lists report only the chosen operator's code, each to a different
 * listener type. The number steps add nothing beyond their factories, which store the operator,
 * number and message alongside the type.
 */
package com.ixrozo.android.recharge.phone.fragment

import com.ixrozo.android.recharge.mobile.activity.PostpaidOperatorListener
import com.ixrozo.android.recharge.telephone.activity.OperatorSelectionListener
import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_PLAN
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.OperatorListFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs
import com.ixrozo.data.product.remote.model.Operator

/** The operators of mobile postpaid bills. */
class RechargeMobilePostpaidPlanFragment : OperatorListFragment() {

    /**
     * Reports to PostpaidOperatorListener, while the telephone list below reports to
     * OperatorSelectionListener.
     */
    override fun onOperator(operator: Operator) = host<PostpaidOperatorListener>().onOperatorSelected(operator.code)

    companion object {
        fun newInstance(typeCode: String) = RechargeMobilePostpaidPlanFragment().withArgs(KEY_TYPE to typeCode)
    }
}

/** The phone number of a mobile postpaid bill. */
class RechargeMobilePostpaidOperatorChooserFragment : BillNumberFragment() {

    companion object {
        /**
         * The recharge number is non-nullable here, unlike in the telephone number factory below.
         */
        fun newInstance(typeCode: String, operatorCode: String, rechargeNo: String, extra: String) =
            RechargeMobilePostpaidOperatorChooserFragment().withArgs(KEY_TYPE to typeCode, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to extra)
    }
}

/** The operators of fixed-line telephone bills. */
class RechargeTelephoneOperatorChooserFragment : OperatorListFragment() {

    override fun onOperator(operator: Operator) = host<OperatorSelectionListener>().onOperatorSelected(operator.code)

    companion object {
        fun newInstance(type: String, operatorCode: String) = RechargeTelephoneOperatorChooserFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode)
    }
}

/** The telephone number of a fixed-line bill. */
class RechargeTelephoneInputNumberFragment : BillNumberFragment() {

    companion object {
        /**
         * Stores the ref value under KEY_MESSAGE and the chosen plan under KEY_PLAN; the number
         * may be null.
         */
        fun newInstance(type: String, operatorCode: String, selectedPlan: String, rechargeNo: String?, ref: String) =
            RechargeTelephoneInputNumberFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_PLAN to selectedPlan, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to ref)
    }
}
