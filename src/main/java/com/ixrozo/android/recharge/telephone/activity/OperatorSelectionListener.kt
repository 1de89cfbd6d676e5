package com.ixrozo.android.recharge.telephone.activity

/** The host of the telephone bill steps. */
interface OperatorSelectionListener {
    fun onOperatorSelected(operatorCode: String)
}
