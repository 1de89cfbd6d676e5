/*
 * Stand-in for the bank's one-click debit SDK view (lib.oneklik.sdk.view), not part of the app: see
 * BankForm.kt. This version changes a registered card's daily limit.
 */
package lib.oneklik.sdk.view

import android.app.Activity

interface SDKListener {
    fun onSdkFailure(errorMessage: String?)
    fun onSdkReady()
    fun onSdkSuccess(message: String?, token: String?, phoneNumber: String?, nominal: String?)
    fun onSdkOtpReceived(otp: String?)
}

class SDKClient(activity: Activity, @Suppress("UNUSED_PARAMETER") environment: String) : BankForm(activity) {

    private var listener: SDKListener? = null

    fun setListener(listener: SDKListener) {
        this.listener = listener
    }

    /** Opens the bank's limit page for the card [xcoId], with the one-time [token] the app got. */
    fun launch(token: String, apiKey: String, apiSecret: String, userId: String, merchantId: String, xcoId: String?) {
        open("Limit harian kartu (Rp)", "et_sdk_limit", "limit", "Simpan", "bca/oneklik/sdk/limit", mapOf("token" to token, "xcoId" to xcoId)) { ok, answer ->
            if (ok) listener?.onSdkSuccess(answer["message"], token, answer["phone"], answer["limit"]) else listener?.onSdkFailure(answer["message"])
        }
        listener?.onSdkReady()
    }
}
