package com.ixrozo.android.recharge.data.activity

/** The host of the data package steps. */
interface RechargeDataView {
    fun setToolbar(title: String, rechargeNo: String?, showUpButton: Boolean)
    fun onOperatorSelected(operatorCode: String, rechargeNo: String?)
    fun onError(errorMessage: String)
}
