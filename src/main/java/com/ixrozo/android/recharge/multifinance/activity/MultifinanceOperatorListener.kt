package com.ixrozo.android.recharge.multifinance.activity

/** The host of the multifinance steps. */
interface MultifinanceOperatorListener {
    fun onOperatorSelected(operatorCode: String)
}
