package com.ixrozo.android

import android.content.Intent
import android.view.View
import com.ixrozo.android.maintenance.presentation.MaintenanceActivity
import com.ixrozo.android.splash.presentation.activity.RootLockedActivity
import com.ixrozo.android.splash.presentation.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import stubs.server.VerificationRoutes
import java.time.Duration

/** The app's gates: maintenance, rooted device. */
class VerificationTest : ServerTest() {

    @Test
    fun serverUnderMaintenanceHoldsTheAppUntilItAnswers() {
        VerificationRoutes.maintenanceUntil = System.currentTimeMillis() + 60_000
        val splash = open<SplashActivity>(Intent(app, SplashActivity::class.java))
        val maintenance = open<MaintenanceActivity>(started(splash))
        assertEquals(MaintenanceActivity::class.java.name, maintenance.componentName.className)
        assertEquals(app.getString(R.string.dialog_maintenance_title), maintenance.awaitText(R.id.tv_status_title))
        Thread.sleep(500) // its first check, still under maintenance
        shadowMainLooper().idle()
        assertEquals(null, shadowOf(maintenance).nextStartedActivity)
        VerificationRoutes.maintenanceUntil = 0
        shadowMainLooper().idleFor(Duration.ofMinutes(5))
        assertEquals(Intent.ACTION_MAIN, started(maintenance).action)
    }

    @Test
    fun rootedDeviceIsBlockedAtStart() {
        ShadowBuild.setTags("test-keys")
        val splash = open<SplashActivity>(Intent(app, SplashActivity::class.java))
        assertTrue(splash.isFinishing)
        val blocked = open<RootLockedActivity>(started(splash))
        assertEquals(app.getString(R.string.title_root_warn), blocked.awaitText(R.id.tv_status_title))
        blocked.findViewById<View>(R.id.btn_status_action).performClick()
        assertTrue(blocked.isFinishing)
    }
}
