package com.ixrozo.android.recharge.bpjs.activity

/** The host of the BPJS steps. */
interface RechargeBPJSNavigator {
    fun showMessage(message: String)
    fun onRechargeNoSelected(rechargeNo: String)
}
