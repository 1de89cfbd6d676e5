/*
 * The too-many-attempts dialog, showing the message for too many OTP tries.
 */
package lib.module.feature.user.login.view.dialog

import android.content.Context
import com.ixrozo.android.R

class OtpTooManyDialog(context: Context) : TooManyAttemptsDialog(context, R.string.message_otp_too_many)
