/*
 * Shows a thank-you screen after article feedback by supplying text, an animation and a help
 * action to BaseSuccessActivity. Back finishes with RESULT_OK so the feedback screen also closes.
 * The help action opens the help screen and finishes without a result, so the caller gets
 * RESULT_CANCELED and stays open.
 */
package com.ixrozo.android.selfhelp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrozo.android.base.presentation.BaseSuccessActivity
import org.koin.android.ext.android.get
import lib.core.base.navigation.RechargeViewModel as NavigatorViewModel

class SelfhelpArticleFeedbackSuccessActivity : BaseSuccessActivity() {
    override fun titleText(): String = "Terima kasih"

    override fun messageText(): String = "Kami sangat menghargai masukan Anda dan akan menggunakannya untuk memperbaiki kualitas pelayanan kami."

    override fun animationAsset(): String = "lottie_thankyou.json"

    override fun needHelpAction(): Pair<String?, () -> Unit> {
        return Pair("BUTUH BANTUAN LAIN?") {
            startActivity(navigator.createHelpIntent(this))
            finish()
        }
    }

    /**
     * super is not called, so this screen closes only through this finish, with RESULT_OK set
     * first.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private val navigator by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        get<NavigatorViewModel>()
    }


    companion object {
        /**
         * The intent carries no extras, and this screen reads none.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SelfhelpArticleFeedbackSuccessActivity::class.java)
        }
    }

}
