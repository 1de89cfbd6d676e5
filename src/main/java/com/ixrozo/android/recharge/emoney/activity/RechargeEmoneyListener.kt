/*
 * Declares the callbacks by which each e-money step reports its result to the host.
 */
package com.ixrozo.android.recharge.emoney.activity

/** The host of the e-money steps. */
interface RechargeEmoneyListener {
    fun setupToolbar(title: String, subtitle: String?, showEditText: Boolean)
    fun onRechargeNoSubmitted(rechargeNo: String)
    fun onAccountInquired(accountName: String, inquiryId: String)
    fun onOperatorSelected(operatorName: String, operatorCode: String)
}
