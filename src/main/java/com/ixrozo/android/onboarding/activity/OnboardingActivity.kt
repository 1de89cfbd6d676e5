/*
 * Shows onboarding as the only activity of a fresh task by hosting an onboarding fragment in
 * parent_layout. The fragment is added under the "Onboarding" tag only when none exists, so a
 * recreated activity keeps the restored fragment instead of adding another.
 */
package com.ixrozo.android.onboarding.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.feature.shared.onboarding.fragment.OnboardingFragment
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity

class OnboardingActivity : BaseActivity() {

    companion object IntentFactory {

        fun createIntent(context: Context) = Intent(context, OnboardingActivity::class.java).apply {
            // Combining NEW_TASK with CLEAR_TASK removes every activity already in the task, so
            // back leaves the app instead of going to an earlier screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        supportFragmentManager.also { fm ->
            fm.findFragmentByTag("Onboarding") ?: run {
                fm.beginTransaction().apply {
                    add(
                            R.id.parent_layout,
                            OnboardingFragment.newInstance(),
                            "Onboarding"
                    )
                    commit()
                }
            }

        }
    }

    override fun getScreenName(): String {
        return "OnboardingActivity"
    }
}
