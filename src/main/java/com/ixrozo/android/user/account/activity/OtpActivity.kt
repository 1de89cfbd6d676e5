/*
 * Opens a screen hosting OtpFragment and hands a phone verification id back to the caller. start
 * stores the action type in the intent and launches it through launchForResult with request code
 * 50000. The result callback checks that code, RESULT_OK and a non-null intent before it reads
 * PHONE_VERIFICATION_ID.
 */
package com.ixrozo.android.user.account.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.feature.main.user.account.fragment.OtpFragment
import com.ixrozo.android.recharge.util.launchForResult

class OtpActivity: AppCompatActivity() {

    companion object OtpLauncher {
        fun start(activity: Activity,actionType: String, onSuccess: (String) -> Unit) {

            val intent = Intent(activity, OtpActivity::class.java)
            intent.putExtra("ACTION_TYPE",actionType)

            // This code and the one checked in the callback must stay equal, or onSuccess never
            // runs.
            launchForResult(activity, intent, 50000) {
                onResult { requestCode, resultCode, data ->
                    if (requestCode == 50000 && resultCode == RESULT_OK && data != null) {
                        // If the extra is missing, the result is dropped and onSuccess is not
                        // called.
                        data.getStringExtra("PHONE_VERIFICATION_ID")?.apply {
                            onSuccess(this)
                        }
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // The tag lookup stops a second OtpFragment from being added when the activity is
        // recreated with its fragments restored.
        if (supportFragmentManager.findFragmentByTag("OtpFragment") == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, OtpFragment.newInstance(intent.getStringExtra("ACTION_TYPE")), "OtpFragment")
            transaction.commit()
        }
    }
}
