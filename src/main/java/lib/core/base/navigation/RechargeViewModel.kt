package lib.core.base.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import shared.core.app.viewmodel.model.LoanDetail

/**
 * The router: intents to the screens that the app's features open.
 */
interface RechargeViewModel {

    /**
     * The app's start: its launcher screen, which goes on by the session it finds.
     */
    fun createIntent(context: Context): Intent

    fun createWebIntent(context: Context, title: String, url: String): Intent

    /**
     * The transaction menu, where a dormant agent goes to transact again.
     */
    fun createRechargeIntent(context: Context): Intent

    /**
     * Home, on the tab [directory].
     */
    fun createBackIntent(context: Context, directory: Int = 0): Intent

    fun createVerificationDocumentIntent(context: Context, verificationCode: String, title: String): Intent

    fun createVerificationOtpIntent(context: Context, verificationCode: String): Intent

    /**
     * Opens the agent credit's mutations itself.
     */
    fun open(activity: Activity): Intent

    /**
     * Paying the running credit [detail] now; [isResubscribed] keeps its automatic repayment on.
     */
    fun openWith(activity: Activity, detail: LoanDetail, isResubscribed: Boolean): Intent

    fun showMessage(context: Context, message: String)

    /**
     * The documents that the provider [providerId]'s survey [code] asks for, to apply for credit.
     */
    fun getLoanSurveyIntent(context: Context, code: String?, title: String, providerId: String?): Intent

    fun createLoginIntent(context: Context): Intent

    /**
     * Where a screen that came between (as a push's) goes on to: the app's start.
     */
    fun nextScreenIntent(context: Context): Intent

    /**
     * The confirmation of a new password, saved with the phone verification.
     */
    fun changePasswordIntent(activity: Activity, phoneVerificationId: String?, password: String): Intent

    /**
     * The agent's saved debit cards.
     */
    fun createDebitCardsIntent(context: Context): Intent

    /**
     * The price list of the product type [productType].
     */
    fun createPriceListIntent(context: Context, productType: String?): Intent

    /**
     * Home, as a new start: what a finished payment goes back to.
     */
    fun createHomeIntent(context: Context): Intent

    /**
     * Opens the page about the agent levels on [level]'s tab ("premium" or "superpremium").
     */
    fun openAboutPremium(activity: Activity, level: String)

    /**
     * The page where a dormant agent tops up and transacts again.
     */
    fun lihatDanaPage(activity: Activity): Intent

    /**
     * The page about the agent levels, whose upgrade unlocks a locked feature.
     */
    fun unlockFeaturePage(activity: Activity): Intent

    /**
     * Where Back leads from a locked feature: home.
     */
    fun backPressedPage(activity: Activity): Intent
}
