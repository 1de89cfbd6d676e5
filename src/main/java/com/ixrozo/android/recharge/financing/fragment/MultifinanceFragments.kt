/*
 * Holds the two steps of a multifinance instalment. The company list passes only the chosen
 * operator code to the host. The contract number step adds nothing but its factory.
 */
package com.ixrozo.android.recharge.financing.fragment

import com.ixrozo.android.recharge.multifinance.activity.MultifinanceOperatorListener
import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_PLAN
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.OperatorListFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs
import com.ixrozo.data.product.remote.model.Operator

/** The financing companies. */
class MultifinanceOperatorListFragment : OperatorListFragment() {

    /**
     * Only the code reaches the host; the operator's name and plans are dropped.
     */
    override fun onOperator(operator: Operator) = host<MultifinanceOperatorListener>().onOperatorSelected(operator.code)

    companion object {
        fun newInstance(type: String) = MultifinanceOperatorListFragment().withArgs(KEY_TYPE to type)
    }
}

/** The contract number of an instalment. */
class MultifinanceOperatorChooserFragment : BillNumberFragment() {

    companion object {
        /**
         * The extra text is kept under the message key, and the number is non-nullable here,
         * unlike the electricity and BPJS factories.
         */
        fun newInstance(typeCode: String, operatorCode: String, rechargeNo: String, extra: String) =
            MultifinanceOperatorChooserFragment().withArgs(KEY_TYPE to typeCode, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to extra)
    }
}
