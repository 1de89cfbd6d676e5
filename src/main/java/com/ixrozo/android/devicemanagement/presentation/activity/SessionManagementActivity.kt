/*
 * Hosts the session management fragment inside the display container and offers an intent to open
 * it.
 */
package com.ixrozo.android.devicemanagement.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2
import n.module.app.device.presentation.fragment.SessionManagementFragment

class SessionManagementActivity : BaseActivity2() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_session_management)

		supportFragmentManager.apply {
			// The tag check stops a second copy from being added when the activity is recreated,
			// because the fragment manager restores the earlier one under this tag.
			if (findFragmentByTag("SessionManagementFragment") == null) {
				beginTransaction().apply {
					add(
						R.id.display_container,
						SessionManagementFragment.newInstance(),
						"SessionManagementFragment"
					)
				}.commit()
			}
		}
	}

	companion object {

		/**
		 * Carries no extras.
		 */
		fun createIntent(context: Context) =
			Intent(context, SessionManagementActivity::class.java)
	}
}
