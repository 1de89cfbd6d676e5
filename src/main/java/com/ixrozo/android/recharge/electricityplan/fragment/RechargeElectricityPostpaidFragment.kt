/*
 * Builds the electricity bill number step, which keeps its base class's behaviour and only adds a
 * factory for its arguments.
 */
package com.ixrozo.android.recharge.electricityplan.fragment

import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs

/** The customer number of an electricity bill. */
class RechargeElectricityPostpaidFragment : BillNumberFragment() {

    companion object {
        /**
         * Stores the product type, the last recharge number (which may be null) and the error
         * message under the shared argument keys.
         */
        fun newInstance(type: String, rechargeNo: String?, errorMessage: String) =
            RechargeElectricityPostpaidFragment().withArgs(KEY_TYPE to type, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to errorMessage)
    }
}
