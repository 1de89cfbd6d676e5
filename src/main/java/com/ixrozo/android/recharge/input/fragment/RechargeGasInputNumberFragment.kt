package com.ixrozo.android.recharge.input.fragment

import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs

/** The customer number of a gas bill, of the brand given (the product's one when none is). */
class RechargeGasInputNumberFragment : BillNumberFragment() {

    companion object {
        fun newInstance(type: String, rechargeNo: String?, brandCode: String) =
            RechargeGasInputNumberFragment().withArgs(KEY_TYPE to type, KEY_RECHARGE_NO to rechargeNo, KEY_OPERATOR to brandCode)
    }
}
