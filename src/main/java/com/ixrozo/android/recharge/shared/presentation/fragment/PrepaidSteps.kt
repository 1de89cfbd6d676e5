/*
 * Holds two abstract steps of a prepaid purchase built on RechargeStepFragment. The number step
 * picks the operator from the number's prefix and hands the operator's code and the number to the
 * subclass. The plan step loads that operator's plans and asks the server to check the plan that
 * is tapped. Subclasses supply the toolbar and decide where each result goes. Both steps need the
 * product type in their arguments, and the plan step also needs the operator code.
 */
package com.ixrozo.android.recharge.shared.presentation.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import app.core.data.recharge.entity.prepaid.PrepaidInquiry
import com.ixrozo.android.R
import com.ixrozo.data.product.remote.model.Operator

/**
 * The number step of a prepaid product: the operator is the one whose prefix the number starts
 * with (or, for a product without prefixes, its operator).
 */
abstract class PrepaidNumberFragment : RechargeStepFragment() {

    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    open val hintRes: Int = R.string.hint_phone_number

    abstract fun showToolbar(title: String)

    abstract fun onOperator(operatorCode: String, rechargeNo: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showToolbar(getString(titleRes))
        title(getString(R.string.label_recharge_number))
        input(getString(hintRes), arg(KEY_RECHARGE_NO))
        message(arg(KEY_MESSAGE))
        // arg(KEY_TYPE)!! throws when the fragment was made without a product type.
        load(viewModel.operators(arg(KEY_TYPE)!!)) { operators ->
            operatorLogos(operators.mapNotNull { it.image })
            button(getString(R.string.button_continue)) {
                val number = number()
                // This is computed before the empty check; an empty number can still match an
                // operator without prefixes, but the empty check comes first.
                val operator = operatorFor(operators, number)
                when {
                    number.isEmpty() -> message(getString(R.string.error_recharge_no_empty))
                    operator == null -> message(getString(R.string.error_operator_unknown))
                    else -> onOperator(operator.code, number)
                }
            }
        }
    }

    companion object {
        /**
         * The first match in list order wins, and an operator without prefixes matches any number.
         * With prefix lists ["0811"] and ["0812"], "08123" picks the second operator.
         */
        fun operatorFor(operators: List<Operator>, number: String): Operator? =
            operators.firstOrNull { operator -> operator.prefixes.isEmpty() || operator.prefixes.any { number.startsWith(it) } }
    }
}

/**
 * The plan step of a prepaid product: a tap on a plan asks the server to check the purchase.
 */
abstract class PrepaidPlanFragment : RechargeStepFragment() {

    abstract fun showToolbar(title: String, rechargeNo: String?)

    /** By default the check is confirmed on its own screen. */
    open fun onInquiry(inquiry: PrepaidInquiry) = startActivity(PrepaidInquiryFragment.checkIntent(requireContext(), inquiry))

    abstract fun onInquiryFailed(message: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val type = arg(KEY_TYPE)!!
        val operatorCode = arg(KEY_OPERATOR)!!
        val rechargeNo = arg(KEY_RECHARGE_NO).orEmpty()
        load(viewModel.operator(type, operatorCode)) { operator ->
            showToolbar(operator.name, rechargeNo)
            selected(operator.name, rechargeNo)
            title(getString(R.string.label_choose_plan))
            // The tapped index maps back into operator.plans, the same list the rows were built
            // from.
            rows(operator.plans.map { it.name to rupiah(it.price) }) { index ->
                load(viewModel.prepaidInquiry(type, operatorCode, rechargeNo, operator.plans[index].code),
                    onFailure = { onInquiryFailed(it.message ?: getString(R.string.error_general)) }, onSuccess = ::onInquiry)
            }
        }
    }
}
