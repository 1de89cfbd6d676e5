/*
 * The too-many-attempts dialog, showing the message for too many password tries.
 */
package lib.module.feature.user.login.view.dialog

import android.content.Context
import com.ixrozo.android.R

class PasswordTooManyDialog(context: Context) : TooManyAttemptsDialog(context, R.string.message_password_too_many)
