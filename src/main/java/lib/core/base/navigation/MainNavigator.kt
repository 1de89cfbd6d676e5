package lib.core.base.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Intents to the app's main screens.
 */
interface MainNavigator {

    fun homeIntent(context: Context): Intent

    fun loginIntent(context: Context): Intent

    fun landingIntent(context: Context): Intent

    /**
     * Asks for the current password; [onVerified] gets the id of its check.
     */
    fun verifyAccount(activity: Activity, onVerified: (String) -> Unit)

    /**
     * Verifies the phone by a code for the action [type]; [onVerified] gets the verification's id.
     */
    fun verifyAction(activity: Activity, type: String, onVerified: (String) -> Unit)

    fun manageProfileIntent(context: Context, passwordVerificationId: String): Intent

    fun manageEmailIntent(context: Context): Intent

    fun managePasswordIntent(context: Context, phoneVerificationId: String): Intent

    fun managePinIntent(context: Context, phoneVerificationId: String): Intent

    /**
     * The password was reset: the screen that signs in with it.
     */
    fun createPasswordIntent(context: Context, phone: String, password: String): Intent

    /** Where a recharge screen goes once it is left: home, over what was under it. */
    fun backIntent(context: Context): Intent
}
