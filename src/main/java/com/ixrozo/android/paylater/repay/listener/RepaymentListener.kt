package com.ixrozo.android.paylater.repay.listener

import com.ixrozo.android.paylater.repay.model.RepaymentEntity

/** The repayment screen's steps: a provider chosen, a customer's bill found. */
interface RepaymentListener {
    fun onInquiryReceived(customerNo: String, operatorPlanCode: String, entity: RepaymentEntity)
    fun onOperatorSelected(operatorCode: String)
}
