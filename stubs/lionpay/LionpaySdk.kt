/*
 * Stand-in for the bank's one-click debit SDK view (lionpay.sdk.android.core), not part of the app:
 * it plays the bank's card registration page as stubs/oneklik/BankForm.kt does.
 */
package lionpay.sdk.android.core

import android.app.Activity
import lib.oneklik.sdk.view.BankForm

interface LionpaySdkListener {
    fun onCancel()
    fun onRegisterSuccess(headerKey: String?, headerValue: String?, referenceId: String?, publicKey: String?)
    fun onRegisterFailed(errorMessage: String?)
    fun onTransactionCreated(lionpayTransactionId: String?)
}

class LionpaySdk(activity: Activity, @Suppress("UNUSED_PARAMETER") environment: String) : BankForm(activity) {

    private var listener: LionpaySdkListener? = null

    fun setListener(listener: LionpaySdkListener) {
        this.listener = listener
    }

    /** Opens the bank's page that registers a debit card with the one-time [token] the app got. */
    fun register(token: String, appId: String, projectId: String, publicKey: String, merchantId: String) {
        open("Nomor kartu debit", "et_sdk_card_number", "cardNumber", "Daftarkan", "bca/oneklik/sdk/cards", mapOf("token" to token)) { ok, answer ->
            if (ok) listener?.onRegisterSuccess(null, null, answer["xcoId"], publicKey) else listener?.onRegisterFailed(answer["message"])
        }
    }
}
