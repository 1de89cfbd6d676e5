/*
 * Holds the two steps of a BPJS contribution. The number step passes the entered participant
 * number to the navigator. The months step loads the product's operators, takes the first one and
 * its first plan, and offers fixed month counts. Choosing a count runs the inquiry. On success it
 * opens CheckInquiryActivity; on failure it asks the navigator to show the message.
 */
package com.ixrozo.android.recharge.feature.bpjs

import android.os.Bundle
import android.view.View
import com.ixrozo.android.R
import com.ixrozo.android.recharge.bpjs.activity.RechargeBPJSNavigator
import com.ixrozo.android.recharge.inquiry.presentation.activity.CheckInquiryActivity
import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_MESSAGE
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment
import com.ixrozo.data.product.remote.model.Operator

/** The participant number of a BPJS contribution. */
class RechargeBPJSInputNumberFragment : BillNumberFragment() {

    /**
     * Only the number goes to the navigator; the operator argument is not used.
     */
    override fun onNumber(operator: Operator, rechargeNo: String) = host<RechargeBPJSNavigator>().onRechargeNoSelected(rechargeNo)

    companion object {
        fun newInstance(type: String, lastRechargeNo: String?, msgWarning: String) =
            RechargeBPJSInputNumberFragment().withArgs(KEY_TYPE to type, KEY_RECHARGE_NO to lastRechargeNo, KEY_MESSAGE to msgWarning)
    }
}

/** The months to pay for the participant; the bill found is confirmed on its own screen. */
class RechargeBPJSOperatorChooserFragment : RechargeStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val type = arg(KEY_TYPE)!!
        val rechargeNo = arg(KEY_RECHARGE_NO).orEmpty()
        title(getString(R.string.label_choose_months))
        load(viewModel.operators(type)) { operators ->
            val operator = operators.first()
            // The rows follow MONTHS in order, so tapping index 3 asks the inquiry for 6 months.
            rows(MONTHS.map { getString(R.string.label_months, it) to null }) { index ->
                load(viewModel.inquiry(type, rechargeNo, operator.code, operator.plans.first().code, MONTHS[index]),
                    onFailure = { host<RechargeBPJSNavigator>().showMessage(it.message.orEmpty()) }) {
                    startActivity(CheckInquiryActivity.createIntent(requireContext(), it.id, null))
                }
            }
        }
    }

    companion object {
        private val MONTHS = listOf(1, 2, 3, 6, 12)

        /**
         * Takes the recharge number first and the product type second, the reverse of the other
         * factories in these steps.
         */
        fun newInstance(lastRechargeNo: String, productType: String) =
            RechargeBPJSOperatorChooserFragment().withArgs(KEY_TYPE to productType, KEY_RECHARGE_NO to lastRechargeNo)
    }
}
