/*
 * Hosts VerifyPasswordFragment and returns a password verification id to whoever called start.
 * start registers a result handler on the helper activity, then launches this screen with request
 * code 52341. When success is reported through PasswordVerificationListener, onPasswordVerified
 * puts the id into the result and finishes. The handler then passes that id to afterVerified.
 */
package com.ixrozo.android.user.account.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import app.feature.common.helper.ActivityHelperManagement
import app.feature.main.user.account.fragment.VerifyPasswordFragment
import app.feature.main.user.account.listener.PasswordVerificationListener
import com.ixrozo.android.base.presentation.BaseActivity

class PasswordActivity : BaseActivity(), PasswordVerificationListener {

    companion object PasswordLauncher {
        fun start(activityHelperManagement: ActivityHelperManagement, afterVerified: (String) -> Unit) {

            // The handler is registered before the launch so it is in place when the result
            // returns. It ignores other request codes, cancelled results and results without the
            // id.
            activityHelperManagement.setOnActivityResult { requestCode, resultCode, data ->
                if (requestCode == 52341 && resultCode == RESULT_OK && data != null) {
                    data.getStringExtra("PASSWORD_VERIFICATION_ID")?.apply {
                        afterVerified(this)
                    }
                }
            }
            activityHelperManagement.startActivityForResult(
                Intent(
                    activityHelperManagement,
                    PasswordActivity::class.java
                ), 52341
            )
        }
    }

    override fun getScreenName() = "Password"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val fragmentManager = supportFragmentManager

        // The tag check keeps a restored fragment from being added a second time on recreation.
        if (fragmentManager.findFragmentByTag("VerifyPassword") == null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(android.R.id.content, VerifyPasswordFragment.newInstance(), "VerifyPassword")
            transaction.commit()
        }

    }

    override fun onPasswordVerified(passwordVerificationId: String) {
        val intent = Intent()
        // This key must match the one read by the handler in start, or afterVerified is never
        // called.
        intent.putExtra("PASSWORD_VERIFICATION_ID", passwordVerificationId)
        setResult(RESULT_OK, intent)
        finish()
    }

}
