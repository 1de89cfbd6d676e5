package com.ixrozo.android.recharge.banktransfer.presentation.activity

/** The bank transfer's host: each step hands on what it took. */
interface BankTransferView {
    fun onOperatorSelected(operatorCode: String, planCode: String, transferFee: String, operatorName: String, operatorNote: String?)
    fun onAmountEntered(amount: String)
    fun onTermsRequested()
    fun onNotesEntered(inquiryId: String, rechargeNo: String?, accountName: String, notes: String)
}
