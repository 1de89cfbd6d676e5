package com.ixrozo.android.paylater.withdrawal.listener

import com.ixrozo.android.paylater.withdrawal.model.PayLaterInquiryResult

/** The withdrawal screen's steps: a provider chosen, a withdrawal found by its token. */
interface PayLaterWithdrawalListener {
    fun onInquiryRequested(token: String, entity: PayLaterInquiryResult)
    fun onOperatorSelected(operatorCode: String)
}
