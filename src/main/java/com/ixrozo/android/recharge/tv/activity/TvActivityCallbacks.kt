package com.ixrozo.android.recharge.tv.activity

/** The host of the pay-TV steps. */
interface TvActivityCallbacks {
    fun onOperatorSelected(operatorCode: String)
}
