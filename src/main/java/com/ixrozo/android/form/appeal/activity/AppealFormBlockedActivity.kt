/*
 * Blocked-account screen that takes its animation file, title, subtitle and button text from a
 * single Lottie entity through the BlockedActivity overrides. Its button opens AppealFormActivity.
 */
package com.ixrozo.android.form.appeal.activity

import android.os.Bundle
import android.widget.Button
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.BlockedActivity
import com.ixrozo.android.R

class AppealFormBlockedActivity : BlockedActivity() {

    /**
     * The click handler uses the clicked view's context to launch the appeal form.
     */
    private val lottieInfo = LottieActivity.LottieViewEntity(
        "Appeal Form Onboarding", "lottie_maintenance.json",
        title = "Akun Anda dinonaktifkan",
        subTitle = "Hal ini dikarenakan akun Anda melanggar Syarat dan Ketentuan Kemitraan. Agar akun Anda dapat digunakan kembali, ikuti prosedur pemulihan akun berikut. ",
        buttonText = "PULIHKAN AKUN",
        onButtonClick = { v ->
            v.context?.startActivity(AppealFormActivity.createIntent(v.context))
        }
    )

    override fun getLottieFile(): String = lottieInfo.lottieFile

    override fun getSubTitle(): String = lottieInfo.subTitle

    override fun getTitleText(): String = lottieInfo.title

    override fun getButtonAndAction(): Pair<String, () -> Unit> {
        // The layout's button view is passed in so the shared handler has a view whose context it
        // can use.
        return Pair(lottieInfo.buttonText) {
            lottieInfo.onButtonClick.invoke(findViewById<Button>(R.id.button))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        entity
    }
}
