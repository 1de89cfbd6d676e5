/*
 * A result screen shown after a new PIN is set, supplying the base result activity with its
 * description, header, back button and animation file. The button and the system back both report
 * RESULT_OK before finishing.
 */
package com.ixrozo.android.user.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseChangeResultActivity

class ChangePinVerifySuccessActivity : BaseChangeResultActivity() {

    companion object Launcher {

        fun createIntent(context: Context): Intent =
                Intent(context, ChangePinVerifySuccessActivity::class.java)
    }

    override fun getDescription(): String = getString(R.string.label_subtitle_success_set_new_pin)

    override fun getHeaderTitle(): String = getString(R.string.label_success_set_new_pin)

    override fun getButtonAction(): Pair<String, () -> Unit> = Pair(
            getString(R.string.label_button_back)
    ) {
        onBackPressed()
    }

    /**
     * Returning RESULT_OK on every exit lets the caller treat leaving this screen as success.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getAnimationFile(): String {
        return "lottie_setpinsuccess.json"
    }
}
