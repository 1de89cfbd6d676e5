/*
 * Holds the three steps of an electricity token purchase: the meter number, the choice of token
 * amount and the check of the resulting inquiry. The first two report their results to the host
 * returned by host<RechargeElectricityPrepaidView>(), so that host decides what comes next. The
 * number step hands it the operator code and number. The amount step hands it the inquiry's id,
 * plan and amount, or else its failure message. The check step only fixes its arguments through
 * withInquiry.
 */
package com.ixrozo.android.recharge.electricityplan.fragment

import app.core.data.recharge.entity.prepaid.PrepaidInquiry
import com.ixrozo.android.R
import com.ixrozo.android.recharge.electricity.activity.RechargeElectricityPrepaidView
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidInquiryFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidInquiryFragment.Companion.withInquiry
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidPlanFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs

/** The meter number of an electricity token. */
class RechargeElectricityPrepaidFragment : PrepaidNumberFragment() {

    override val titleRes = R.string.title_recharge_electricity

    override val hintRes = R.string.hint_meter_number

    /**
     * The number is not known yet at this step, so the toolbar gets null for it; the up button is
     * always shown.
     */
    override fun showToolbar(title: String) = host<RechargeElectricityPrepaidView>().setToolbar(title, null, true)

    override fun onOperator(operatorCode: String, rechargeNo: String) =
        host<RechargeElectricityPrepaidView>().onOperatorSelected(operatorCode, rechargeNo)

    companion object {
        fun newInstance(type: String, rechargeNo: String?, errorMessage: String) =
            RechargeElectricityPrepaidFragment().withArgs(KEY_TYPE to type, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to errorMessage)
    }
}

/** The token amounts; the one chosen is checked against the meter. */
class RechargeElectricityPrepaidPlanChooserFragment : PrepaidPlanFragment() {

    /**
     * Passes on the recharge number this step was created with, which may be null.
     */
    override fun showToolbar(title: String, rechargeNo: String?) = host<RechargeElectricityPrepaidView>().setToolbar(title, rechargeNo, true)

    /**
     * Hands the host the four inquiry fields it needs to continue: id, plan code, plan name and
     * amount.
     */
    override fun onInquiry(inquiry: PrepaidInquiry) =
        host<RechargeElectricityPrepaidView>().onPlanSelected(inquiry.id, inquiry.planCode, inquiry.planName, inquiry.amount)

    /**
     * Failures go to the host's onError rather than being shown by this fragment.
     */
    override fun onInquiryFailed(message: String) = host<RechargeElectricityPrepaidView>().onError(message)

    companion object {
        fun newInstance(type: String, operatorCode: String, rechargeNo: String?) =
            RechargeElectricityPrepaidPlanChooserFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo)
    }
}

/** The checked token purchase, confirmed within the flow. */
class CheckPrepaidInquiryFragment : PrepaidInquiryFragment() {

    companion object {
        /**
         * The seven values go to withInquiry in this same order, and most of them are Strings, so
         * two swapped arguments would still compile.
         */
        fun newInstance(
            inquiryId: String, rechargeNo: String?, operatorCode: String, planCode: String,
            productType: String, planName: String, amount: Double
        ) = CheckPrepaidInquiryFragment().withInquiry(inquiryId, rechargeNo, operatorCode, planCode, productType, planName, amount)
    }
}
