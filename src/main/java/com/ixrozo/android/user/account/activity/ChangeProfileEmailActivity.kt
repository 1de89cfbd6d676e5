/*
 * Hosts the profile email change screen by placing a ChangeProfileEmailFragment in the display
 * container; the activity holds no other logic and takes no extras.
 */
package com.ixrozo.android.user.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.feature.core.user.account.profile.ChangeProfileEmailFragment
import com.ixrozo.android.R

class ChangeProfileEmailActivity : AppCompatActivity() {

    companion object Launcher {
        fun createIntent(context: Context): Intent =
                Intent(
                        context,

                        ChangeProfileEmailActivity::class.java
                )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_profile_email)
        supportFragmentManager.run {
            // Looking the fragment up by tag first means a recreated activity, which gets its
            // fragments back from saved state, does not add a second copy on top.
            if (findFragmentByTag("ChangeProfileEmailFragment") == null) {
                with(beginTransaction()) {
                    add(
                            R.id.display_container,
                            ChangeProfileEmailFragment.newInstance(),
                            "ChangeProfileEmailFragment"
                    )
                    commit()
                }
            }
        }
    }
}
