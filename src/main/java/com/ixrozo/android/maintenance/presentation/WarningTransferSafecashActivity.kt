/*
 * A warning screen that offers to install a separate transfer app. The cancel control just closes
 * it. The download button first opens the app's store listing, and if no app handles that link, it
 * opens a web download address supplied by the agreement repository.
 */
package com.ixrozo.android.maintenance.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.shared.common.repository.AgreementRepository
import com.ixrozo.android.R
import kotlinx.android.synthetic.main.activity_warning.*
import org.koin.android.ext.android.get

import kotlin.LazyThreadSafetyMode

class WarningTransferSafecashActivity : AppCompatActivity() {

    /**
     * Resolved from Koin only on first use, which happens only on the fallback path.
     */
    private val service by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<AgreementRepository>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning)

        detail_warning_batal.setOnClickListener {
            finish()
        }

        btn_warning_download.setOnClickListener {
            // startActivity throws when nothing can handle the market scheme, and the catch takes
            // any Exception into the fallback.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.safecash.transferapp")
                    )
                )
            } catch (e: Exception) {
                // No store app could open the link, use the download page instead
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(service.downloadUrl())
                })
            }
        }
    }

    companion object {
        /**
         * Carries no extras, so callers need no data to launch this screen.
         */
        fun createIntent(context: Context) = Intent(
            context,
            WarningTransferSafecashActivity::class.java
        )
    }

}
