/*
 * Holds the mobile top-up steps: the phone number step and the plan list. The number step reports
 * the operator code and number to the host. The plan list reports toolbar changes and inquiry
 * failures to it. Both reach the host through host<PrepaidRechargeListener>().
 */
package com.ixrozo.android.recharge.phone.fragment

import com.ixrozo.android.R
import com.ixrozo.android.recharge.mobile.activity.PrepaidRechargeListener
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidPlanFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs

/** The phone number of a mobile top-up; its prefix tells the operator. */
class RechargeMobilePrepaidFragment : PrepaidNumberFragment() {

    override val titleRes = R.string.title_recharge_mobile

    /**
     * No number is known yet at this step, so the toolbar's description is null.
     */
    override fun showToolbar(title: String) = host<PrepaidRechargeListener>().configureToolbar(title, null, true)

    override fun onOperator(operatorCode: String, rechargeNo: String) = host<PrepaidRechargeListener>().onOperatorChosen(operatorCode, rechargeNo)

    companion object {
        fun newInstance(type: String, rechargeNo: String?, message: String) =
            RechargeMobilePrepaidFragment().withArgs(KEY_TYPE to type, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to message)
    }
}

/** The plans of the operator of a mobile top-up. */
class RechargeDataPlanChooserFragment : PrepaidPlanFragment() {

    /**
     * The recharge number from the factory, which may be null, is passed as the toolbar
     * description.
     */
    override fun showToolbar(title: String, rechargeNo: String?) = host<PrepaidRechargeListener>().configureToolbar(title, rechargeNo, true)

    /**
     * Failures go to the host's onError instead of being shown here.
     */
    override fun onInquiryFailed(message: String) = host<PrepaidRechargeListener>().onError(message)

    companion object {
        fun newInstance(type: String, operatorCode: String, rechargeNo: String?) =
            RechargeDataPlanChooserFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo)
    }
}
