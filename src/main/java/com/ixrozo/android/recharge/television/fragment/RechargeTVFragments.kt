/*
 * Pay-TV versions of the shared bill steps. The operator list reports the chosen operator's code
 * to a host that implements TvActivityCallbacks, and the number step reuses BillNumberFragment
 * unchanged. The factories only pack their arguments under the shared keys.
 */
package com.ixrozo.android.recharge.television.fragment

import com.ixrozo.android.recharge.tv.activity.TvActivityCallbacks
import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_PLAN
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.OperatorListFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs
import com.ixrozo.data.product.remote.model.Operator

/** The pay-TV operators. */
class RechargeTVOperatorChooserFragment : OperatorListFragment() {

    /**
     * host() casts the activity, so a tap throws when the host does not implement
     * TvActivityCallbacks.
     */
    override fun onOperator(operator: Operator) = host<TvActivityCallbacks>().onOperatorSelected(operator.code)

    companion object {
        fun newInstance(type: String, operatorCode: String, rechargeNo: String?) =
            RechargeTVOperatorChooserFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo)
    }
}

/** The subscriber number of a pay-TV bill. */
class RechargeTVInputNumberFragment : BillNumberFragment() {

    companion object {
        /**
         * ref becomes the message shown under the number field. selectedPlan becomes the inquiry's
         * plan code; an empty one falls back to the operator's first plan.
         */
        fun newInstance(type: String, operatorCode: String, selectedPlan: String, rechargeNo: String?, ref: String) =
            RechargeTVInputNumberFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_PLAN to selectedPlan, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to ref)
    }
}
