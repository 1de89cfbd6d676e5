/*
 * Shows a two-button leave dialog whose actions the caller supplies through the setters.
 */
package app.feature.core.form.appeal.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import com.ixrozo.android.R

/**
 * Asks whether to leave the account appeal.
 */
class AppealBackDialog(context: Context) : Dialog(context) {

    /**
     * Both listeners default to doing nothing; the setters may be called after init, because the
     * buttons read these fields at click time.
     */
    private var onContinueClick: () -> Unit = {}
    private var onCloseClick: () -> Unit = {}

    init {
        setContentView(R.layout.dialog_appeal_back)
        findViewById<Button>(R.id.btn_appeal_back_continue).setOnClickListener {
            // Continue dismisses before its listener runs; close does not dismiss, so its listener
            // must do that if needed.
            dismiss()
            onContinueClick()
        }
        findViewById<Button>(R.id.btn_appeal_back_close).setOnClickListener { onCloseClick() }
    }

    fun setOnContinueClick(listener: () -> Unit) {
        onContinueClick = listener
    }

    fun setOnCloseClick(listener: () -> Unit) {
        onCloseClick = listener
    }
}
