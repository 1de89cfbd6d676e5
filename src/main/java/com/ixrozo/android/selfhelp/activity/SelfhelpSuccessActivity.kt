/*
 * Shows the thank-you screen after a self-help ticket is sent, feeding the animation asset,
 * Indonesian heading, message and button to the hooks of BaseSuccessActivity. The button resolves
 * a RechargeViewModel from Koin when pressed and opens the intent it builds for this context with
 * argument 2.
 */
package com.ixrozo.android.selfhelp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import lib.core.base.navigation.RechargeViewModel
import com.ixrozo.android.base.presentation.BaseSuccessActivity as BaseActivity
import org.koin.android.ext.android.get

class SelfhelpSuccessActivity : BaseActivity() {

    override fun getLottieAsset() = "lottie_thankyou.json"

    override fun getHeading() = "Terima kasih"

    override fun getMessage() =
        "Kami akan segera menghubungi Anda melalui Customer Service kami. Anda cukup mengirim tiket ini sekali saja dan mengecek halaman notifikasi secara berkala."

    override fun getButton() =  "LIHAT HALAMAN NOTIFIKASI" to {
        val service: RechargeViewModel = get()
        startActivity(service.buildIntent(this, 2))
    }

    /**
     * Back skips the default handling and always returns RESULT_OK, so a caller waiting for a
     * result sees success even if the user never taps the button.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        fun createIntent(context: Context) =
            Intent(context, SelfhelpSuccessActivity::class.java)
    }
}
