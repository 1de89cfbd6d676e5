package com.ixrozo.android.recharge.mobile.activity

/** The host of the mobile prepaid steps. */
interface PrepaidRechargeListener {
    fun configureToolbar(title: String, description: String?, showHomeAsUp: Boolean)
    fun onOperatorChosen(operatorCode: String, rechargeNo: String?)
    fun onError(errorMessage: String)
}

/** The host of the mobile postpaid steps. */
interface PostpaidOperatorListener {
    fun onOperatorSelected(operatorCode: String)
}
