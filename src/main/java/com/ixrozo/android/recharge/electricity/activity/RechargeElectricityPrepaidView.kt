/*
 * Declares the callbacks through which the electricity token steps report toolbar changes, the
 * chosen operator and plan, and errors to their host.
 */
package com.ixrozo.android.recharge.electricity.activity

/** The host of the electricity token steps. */
interface RechargeElectricityPrepaidView {
    fun setToolbar(title: String, rechargeNo: String?, showUpButton: Boolean)
    fun onOperatorSelected(operatorCode: String, rechargeNo: String?)
    fun onPlanSelected(inquiryId: String, planCode: String, planName: String, amount: Double)
    fun onError(errorMessage: String)
}
