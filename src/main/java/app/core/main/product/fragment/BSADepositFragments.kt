/*
 * Three deposit steps built on RechargeStepFragment's helpers. The account step and the amount
 * step each pass their value to the host through BSADepositCallbacks. The inquiry step takes
 * everything from its arguments and checks the account with depositInquiry. On pay, it creates the
 * deposit order with the inquiry's id and opens the payment chooser with that order's id.
 */
package app.core.main.product.fragment

import android.os.Bundle
import android.text.InputType
import android.view.View
import app.core.main.product.BSARegisterViewModel
import app.core.main.product.callback.BSADepositCallbacks
import com.ixrozo.android.R
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/*
 * A deposit into a branchless savings account, step by step: the account's number, the amount, then
 * the account checked at the bank and the deposit ordered.
 */

/** The account's number. */
class ProductPlanInputFragment : RechargeStepFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only this first step sets the toolbar, and it shows a back button.
        host<BSADepositCallbacks>().setToolbarTitle(getString(R.string.title_bsa_deposit), null, true)
        title(getString(R.string.label_bsa_account))
        // The numeric input type keeps the account number to digits.
        input(getString(R.string.label_bsa_account), null).inputType = InputType.TYPE_CLASS_NUMBER
        // An empty number keeps the user on this step.
        button(getString(R.string.button_continue)) { if (number().isNotEmpty()) host<BSADepositCallbacks>().onAccountSelected(number()) }
    }

    companion object factory {
        fun create(categoryCode: String, typeCode: String, operatorCode: String) = ProductPlanInputFragment()
            .withArgs("CATEGORY_CODE" to categoryCode, "TYPE_CODE" to typeCode, "OPERATOR_CODE" to operatorCode)
    }
}

/** The amount to deposit. */
class ProductPlanInputNominalFragment : RechargeStepFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title(getString(R.string.label_bsa_amount))
        input(getString(R.string.label_bsa_amount), null).inputType = InputType.TYPE_CLASS_NUMBER
        // Input that doesn't parse as a number, including empty input, does nothing.
        button(getString(R.string.button_continue)) { number().toDoubleOrNull()?.let { host<BSADepositCallbacks>().onAmountEntered(it) } }
    }

    companion object factory {
        fun create(categoryCode: String, typeCode: String, operatorCode: String) = ProductPlanInputNominalFragment()
            .withArgs("CATEGORY_CODE" to categoryCode, "TYPE_CODE" to typeCode, "OPERATOR_CODE" to operatorCode)
    }
}

/** The account as the bank knows it and the amount; paying orders the deposit. */
class BSADepositInquiryFragment : RechargeStepFragment() {
    private val bsa: BSARegisterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val type = arg("TYPE_CODE").orEmpty()
        // When AMOUNT is missing, getDouble gives 0.0.
        val amount = requireArguments().getDouble("AMOUNT")
        title(getString(R.string.label_confirm_purchase))
        // The rows and the pay button appear only once the inquiry has loaded.
        load(bsa.depositInquiry(arg("CATEGORY_CODE").orEmpty(), type, arg("OPERATOR_CODE").orEmpty(), arg("ACCOUNT_NO").orEmpty())) { inquiry ->
            rows(listOf(
                getString(R.string.label_bsa_account) to inquiry.rechargeNo,
                getString(R.string.label_bsa_customer) to inquiry.customerName,
                getString(R.string.label_product) to inquiry.operatorName
            ))
            // The amount shown is the one from the arguments, not a value from the inquiry.
            total(getString(R.string.label_bsa_amount), rupiah(amount))
            button(getString(R.string.button_pay)) {
                // The deposit needs the inquiry's id, so it can only follow a loaded inquiry; the
                // new order's id opens the payment chooser.
                load(bsa.deposit(type, inquiry.id, amount)) { startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), it)) }
            }
        }
    }

    companion object factory {
        /**
         * All five values go in under the keys that onViewCreated reads.
         */
        fun create(categoryCode: String, typeCode: String, operatorCode: String, accountNo: String, amount: Double) = BSADepositInquiryFragment()
            .withArgs("CATEGORY_CODE" to categoryCode, "TYPE_CODE" to typeCode, "OPERATOR_CODE" to operatorCode, "ACCOUNT_NO" to accountNo, "AMOUNT" to amount)
    }
}
