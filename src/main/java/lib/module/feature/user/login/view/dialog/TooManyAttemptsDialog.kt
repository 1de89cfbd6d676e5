package lib.module.feature.user.login.view.dialog

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.R

/**
 * Tells the user that too many attempts were made and to try again later.
 */
open class TooManyAttemptsDialog(context: Context, @StringRes message: Int) : AlertDialog(context) {

    init {
        setMessage(context.getString(message))
        setButton(BUTTON_POSITIVE, context.getString(R.string.label_ok)) { _, _ -> dismiss() }
    }
}
