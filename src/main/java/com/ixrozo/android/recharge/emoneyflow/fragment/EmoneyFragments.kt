/*
 * Holds the four steps of an e-money top-up, the first three reporting to the host returned by
 * host<RechargeEmoneyListener>(). The provider list gives the provider's name and code, and the
 * number step gives the phone number. The amount list gives the account owner's name and the
 * inquiry id. The last step reads that name and id from its arguments, creates the order itself
 * and opens the payment chooser with the order's id. The file-private keys carry values that only
 * these steps pass around.
 */
package com.ixrozo.android.recharge.emoneyflow.fragment

import android.os.Bundle
import android.text.InputType
import android.view.View
import app.core.data.recharge.entity.prepaid.PrepaidInquiry
import com.ixrozo.android.R
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.emoney.activity.RechargeEmoneyListener
import com.ixrozo.android.recharge.shared.presentation.fragment.BillNumberFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_OPERATOR
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_RECHARGE_NO
import com.ixrozo.android.recharge.shared.presentation.fragment.KEY_TYPE
import com.ixrozo.android.recharge.shared.presentation.fragment.OperatorListFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidPlanFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.withArgs
import com.ixrozo.data.product.remote.model.Operator

/**
 * Read by InputNumberFragment for its toolbar title and set only by that fragment's factory.
 */
private const val KEY_OPERATOR_NAME = "OPERATOR_NAME"
/**
 * The account name and inquiry id reach InputAmountFragment through these keys, and its pay button
 * needs the inquiry id.
 */
private const val KEY_ACCOUNT_NAME = "ACCOUNT_NAME"
private const val KEY_INQUIRY_ID = "INQUIRY_ID"

/** The e-money providers. */
class OperatorChooserFragment : OperatorListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        host<RechargeEmoneyListener>().setupToolbar(getString(R.string.title_recharge_emoney), null, true)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onOperator(operator: Operator) = host<RechargeEmoneyListener>().onOperatorSelected(operator.name, operator.code)

    companion object {
        fun newInstance(type: String) = OperatorChooserFragment().withArgs(KEY_TYPE to type)
    }
}

/** The phone number of the e-money account. */
class InputNumberFragment : BillNumberFragment() {

    override val hintRes = R.string.hint_phone_number

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // orEmpty() leaves the title blank when the fragment was built without an operator name.
        host<RechargeEmoneyListener>().setupToolbar(arg(KEY_OPERATOR_NAME).orEmpty(), null, true)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Only the number reaches the host; the operator passed in here is not used.
     */
    override fun onNumber(operator: Operator, rechargeNo: String) = host<RechargeEmoneyListener>().onRechargeNoSubmitted(rechargeNo)

    companion object {
        fun newInstance(operatorName: String, type: String, operatorCode: String, rechargeNo: String?) =
            InputNumberFragment().withArgs(KEY_OPERATOR_NAME to operatorName, KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo)
    }
}

/** The top-up amounts; the one chosen checks the account, whose owner is then shown. */
class PlanChooserFragment : PrepaidPlanFragment() {

    override fun showToolbar(title: String, rechargeNo: String?) = host<RechargeEmoneyListener>().setupToolbar(title, rechargeNo, true)

    /**
     * Falls back to the recharge number when the inquiry has no customer name, so the host always
     * gets a non-null label.
     */
    override fun onInquiry(inquiry: PrepaidInquiry) =
        host<RechargeEmoneyListener>().onAccountInquired(inquiry.customerName ?: inquiry.rechargeNo, inquiry.id)

    /**
     * Unlike the electricity and mobile amount steps, this fragment shows a failure itself and
     * does not tell the host.
     */
    override fun onInquiryFailed(message: String) = message(message)

    companion object {
        fun newInstance(type: String, operatorCode: String, rechargeNo: String) =
            PlanChooserFragment().withArgs(KEY_TYPE to type, KEY_OPERATOR to operatorCode, KEY_RECHARGE_NO to rechargeNo)
    }
}

/** The amount to top the checked account up with; paying orders it and goes on to the way to pay. */
class InputAmountFragment : RechargeStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title(getString(R.string.label_account_owner, arg(KEY_ACCOUNT_NAME)))
        // This gives a numeric keyboard only; the text is still parsed below, because the field
        // can be left empty.
        input(getString(R.string.hint_amount), null).inputType = InputType.TYPE_CLASS_NUMBER
        button(getString(R.string.button_pay)) {
            val amount = number().toDoubleOrNull()
            if (amount == null) message(getString(R.string.error_amount_empty))
            else load(viewModel.prepaidOrder(arg(KEY_TYPE)!!, arg(KEY_INQUIRY_ID)!!, amount)) {
                // Opens the payment chooser for the created order, identified by its id.
                startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), it.id))
            }
        }
    }

    companion object {
        fun newInstance(type: String, accountName: String, inquiryId: String) =
            InputAmountFragment().withArgs(KEY_TYPE to type, KEY_ACCOUNT_NAME to accountName, KEY_INQUIRY_ID to inquiryId)
    }
}
