package app.core.main.security.pin

import android.app.Activity
import com.ixrozo.android.pin.activity.PinVerificationActivity

/** Asks the agent's PIN on [activity] (PinVerificationActivity) and hands on the check's id. */
class PinVerifier(private val activity: Activity) {

    /**
     * [onVerified] gets the id of the PIN check that passed; [onLoading] says when the PIN screen
     * opens. A PIN screen left without a check calls nothing.
     */
    fun verify(onVerified: (String) -> Unit, onFailed: () -> Unit, onLoading: (Boolean) -> Unit) {
        onLoading(false)
        PinVerificationActivity.startForPinVerification(activity) { id, _ -> if (id.isEmpty()) onFailed() else onVerified(id) }
    }
}
