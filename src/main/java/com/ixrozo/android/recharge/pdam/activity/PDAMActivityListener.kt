package com.ixrozo.android.recharge.pdam.activity

/** The host of the water bill steps. */
interface PDAMActivityListener {
    fun onProductSelected(operatorCode: String, planCode: String, name: String)
}
