package com.ixrozo.android.recharge.shared.presentation.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.ixrozo.android.R
import com.ixrozo.android.recharge.inquiry.presentation.activity.CheckInquiryActivity
import com.ixrozo.data.product.remote.model.Operator

/**
 * The operators (or regions) of a bill's product type, to choose one.
 */
abstract class OperatorListFragment : RechargeStepFragment() {

    abstract fun onOperator(operator: Operator)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title(getString(R.string.label_choose_operator))
        load(viewModel.operators(arg(KEY_TYPE)!!)) { operators ->
            rows(operators.map { it.name to null }) { onOperator(operators[it]) }
        }
    }
}

/**
 * The customer number of a bill of one operator (the product's only one when none is given):
 * going on asks the server for the bill, which is then confirmed on its own screen.
 */
open class BillNumberFragment : RechargeStepFragment() {

    @get:StringRes
    open val hintRes: Int = R.string.hint_customer_number

    /** The months to pay, for the products that ask. */
    open val monthCount: Int? get() = arguments?.getInt(KEY_MONTHS)?.takeIf { it > 0 }

    open fun onNumber(operator: Operator, rechargeNo: String) {
        val planCode = arg(KEY_PLAN)?.takeIf { it.isNotEmpty() } ?: operator.plans.first().code
        load(viewModel.inquiry(arg(KEY_TYPE)!!, rechargeNo, operator.code, planCode, monthCount), onFailure = { onInquiryFailed(it.message.orEmpty()) }) {
            startActivity(CheckInquiryActivity.createIntent(requireContext(), it.id, null))
        }
    }

    open fun onInquiryFailed(message: String) = message(message)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        input(getString(hintRes), arg(KEY_RECHARGE_NO))
        message(arg(KEY_MESSAGE))
        val operatorCode = arg(KEY_OPERATOR)
        load(viewModel.operators(arg(KEY_TYPE)!!)) { operators ->
            val operator = operators.firstOrNull { it.code == operatorCode } ?: operators.first()
            title(operator.name)
            button(getString(R.string.button_continue)) {
                val number = number()
                if (number.isEmpty()) message(getString(R.string.error_recharge_no_empty)) else onNumber(operator, number)
            }
        }
    }
}

const val KEY_TYPE = "PRODUCT_TYPE"
const val KEY_OPERATOR = "OPERATOR_CODE"
const val KEY_PLAN = "PLAN_CODE"
const val KEY_RECHARGE_NO = "RECHARGE_NO"
const val KEY_MESSAGE = "MESSAGE"
const val KEY_MONTHS = "MONTHS"
