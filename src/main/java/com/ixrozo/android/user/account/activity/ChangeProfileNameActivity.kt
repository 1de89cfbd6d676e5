/*
 * Hosts the profile name change screen by placing a ChangeProfileNameFragment in the display
 * container and passing it the verification ID this activity was launched with.
 */
package com.ixrozo.android.user.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.feature.core.user.account.profile.ChangeProfileNameFragment
import com.ixrozo.android.R

class ChangeProfileNameActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * The argument is stored under the PHONE_VERIFICATION_ID key, which onCreate reads back;
         * that read yields null if the activity is started without this launcher.
         */
        fun createIntent(context: Context, passwordVerificationId: String): Intent {
            return Intent(context, ChangeProfileNameActivity::class.java).apply {
                putExtra(
                        "PHONE_VERIFICATION_ID",
                        passwordVerificationId
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_profile_name)
        supportFragmentManager.run {
            // The tag check stops a second fragment from being added when the activity is
            // recreated and the fragment manager restores the existing one.
            if (findFragmentByTag("ChangeProfileNameFragment") == null) {
                with(beginTransaction()) {
                    add(
                            R.id.display_container,
                            ChangeProfileNameFragment.newInstance(intent.getStringExtra("PHONE_VERIFICATION_ID")),
                            "ChangeProfileNameFragment"
                    )
                    commit()
                }
            }
        }
    }


}
