/*
 * Gives the data package flow its two screens by subclassing the shared prepaid fragments. Each
 * one supplies its title and hands its callbacks to the hosting activity as a RechargeDataView.
 * The number form reports the chosen operator and number. The plan chooser shows the number in the
 * toolbar and reports inquiry errors. Arguments go in through withArgs under the shared keys.
 */
package com.ixrozo.android.recharge.dataplan.fragment

import com.ixrozo.android.R
import com.ixrozo.android.recharge.data.activity.RechargeDataView
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidPlanFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs

/** The phone number of a data package; its prefix tells the operator. */
class RechargeDataFormFragment : PrepaidNumberFragment() {

    override val titleRes = R.string.title_recharge_data

    /**
     * The form's toolbar shows no number yet, only the title and Up.
     */
    override fun showToolbar(title: String) = host<RechargeDataView>().setToolbar(title, null, true)

    override fun onOperator(operatorCode: String, rechargeNo: String) = host<RechargeDataView>().onOperatorSelected(operatorCode, rechargeNo)

    companion object {
        // errorMessage is stored under KEY_MESSAGE next to the type and number.
        fun newInstance(type: String, rechargeNo: String?, errorMessage: String) =
            RechargeDataFormFragment().withArgs(KEY_TYPE to type, KEY_RECHARGE_NO to rechargeNo, KEY_MESSAGE to errorMessage)
    }
}

/** The data packages of the operator. */
class RechargeDataPlanChooserFragment : PrepaidPlanFragment() {

    override fun showToolbar(title: String, rechargeNo: String?) = host<RechargeDataView>().setToolbar(title, rechargeNo, true)

    /**
     * Failures are not shown here; the host gets the message through onError.
     */
    override fun onInquiryFailed(message: String) = host<RechargeDataView>().onError(message)

    companion object {
        fun newInstance(type: String, operatorCode: String, rechargeNo: String?) =
            RechargeDataPlanChooserFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo)
    }
}
