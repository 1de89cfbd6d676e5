package app.shared.common.repository

import android.content.Context
import com.ixrozo.android.R

/**
 * Where the app's agreement texts are read: the terms of the agent credit as a web page; and the
 * mailbox where premium rewards are claimed by email.
 */
class AgreementRepository(private val context: Context) {

    fun getTermsUrl(): String = context.getString(R.string.url_terms_credit)

    /** How long a code for a login from another device is shown before the screen moves on. */
    fun otpCountdownMillis(): Long = context.resources.getInteger(R.integer.login_otp_countdown_seconds) * 1000L

    /** Where the transfer app is downloaded when no store app opens its link. */
    fun downloadUrl(): String = context.getString(R.string.url_download_transfer)

    fun claimEmail(): String = context.getString(R.string.claim_email)

    /** What the agent agrees to in saying that a transfer is made. */
    fun getAgreementText(): String = context.getString(R.string.agreement_transfer_made)
    /** What an agent who says a bank transfer is paid is told. */
    fun getConfirmationMessage(): String = context.getString(R.string.label_shop_transfer_confirmation)
}
