package com.ixrozo.android.recharge.topup.activity

/** The steps of sending the agent's ID card (KTP) and address, as the host screen joins them. */
interface TopUpKtpCallbacks {
    fun onRegisterKtp()
    fun onKtpCaptured()
    fun setKtpPath(ktpPath: String)
    fun getKtpPath(): String
    fun getAddress(): String
    fun onAddressSelected(address: String)
}
