/*
 * Shows VerifyEmailFragment for an email address and its verification id. createIntent stores both
 * values as extras. onCreate reads them back under the same keys and passes them to the fragment,
 * which is placed in display_container.
 */
package com.ixrozo.android.user.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.feature.main.user.account.fragment.VerifyEmailFragment
import com.ixrozo.android.R

class VerifyEmailActivity: AppCompatActivity() {
    companion object VerifyEmailLauncher {
        fun createIntent(context: Context, email: String, emailVerificationId: String): Intent {
            // These keys must match the ones read in onCreate.
            return Intent(context, VerifyEmailActivity::class.java).also {
                it.putExtra("EMAIL",email)
                it.putExtra("EMAIL_VERIFICATION_ID",emailVerificationId)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_email)

        val fragmentManager = supportFragmentManager
        // The tag check keeps a restored fragment from being duplicated on recreation.
        // getStringExtra yields null for any extra the intent lacks.
        if (fragmentManager.findFragmentByTag("VerifyEmailFragment") == null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(
                R.id.display_container, VerifyEmailFragment.newInstance(
                    emailVerificationId = intent.getStringExtra("EMAIL_VERIFICATION_ID"),
                    email = intent.getStringExtra("EMAIL")
                ), "VerifyEmailFragment"
            )
            transaction.commit()
        }
    }

}
