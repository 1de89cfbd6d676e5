/*
 * Drives the app's screens under Robolectric against StubServer. Each flow signs in with one phone
 * number, clicks views, and opens whatever activity each click starts. The private helpers read
 * RecyclerView rows only once the expected number is present, open a document's field form and
 * save answers, and fill both document groups: 201 gets the NIK, and 202 gets a name and an
 * address. The verification tests then read back what StubServer recorded for that phone under
 * "ver-2", and the code it last sent. The gate tests set a maintenance deadline, a minimum-version
 * property or the build tags before opening the first screen; the version property is cleared in a
 * finally block.
 */
package com.ixrozo.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.version.ForceUpdateActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.main.LivenessTestActivity
import com.ixrozo.android.maintenance.presentation.MaintenanceActivity
import com.ixrozo.android.splash.presentation.activity.RootLockedActivity
import com.ixrozo.android.splash.presentation.activity.SplashActivity
import com.ixrozo.android.verification.activity.VerificationActivity
import com.ixrozo.android.verification.activity.VerificationDocumentActivity
import com.ixrozo.android.verification.activity.VerificationFieldActivity
import com.ixrozo.android.verification.activity.VerificationOtpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import stubs.host.FrontCamera
import stubs.server.StubServer
import stubs.server.VerificationRoutes
import java.time.Duration

/** The account verification (KYC) with its face check, and the app's gates: maintenance, rooted device. */
class VerificationTest : ServerTest() {

    /**
     * The account every test signs in with, and the key under which StubServer's stored answers
     * and last sent code are read back.
     */
    private val phone = "081234567890"

    /** The rows of the list [id] once it has [rows], each as its title and status. */
    private fun Activity.rows(id: Int, rows: Int, title: Int, status: Int) =
        await { findViewById<RecyclerView>(id).children.toList().takeIf { it.size == rows } }
            .map { it.findViewById<TextView>(title).text.toString() to it.findViewById<TextView>(status).text.toString() }

    /**
     * getChildAt returns null while the list has fewer than index + 1 children, so the await gets
     * null until that row exists.
     */
    private fun Activity.row(id: Int, index: Int): View = await { findViewById<RecyclerView>(id).getChildAt(index) }

    /** Opens the field [index] of the document [groupId] and saves [answers] (view id to text) in its form. */
    private fun fill(groupId: Int, index: Int, vararg answers: Pair<Int, String>) {
        // The field list of [groupId]; [index] picks the row whose form is opened.
        val fields = open<VerificationFieldActivity>(VerificationFieldActivity.createIntent(app, groupId, ""))
        fields.row(R.id.rv_field, index).performClick()
        // Typed only as Activity, since the form's class depends on which field was clicked.
        val form = open<Activity>(started(fields))
        answers.forEach { (id, text) -> await { form.findViewById<EditText>(id) }.setText(text) }
        form.findViewById<View>(R.id.btn_field_save).performClick()
        // The form finishes only when it accepts the answers; a refused form stays open, as the
        // incomplete-address test shows.
        assertTrue(form.isFinishing)
    }

    /**
     * Opens the document list afresh on each call, so statuses saved in between are loaded again.
     */
    private fun documents(): VerificationDocumentActivity {
        val list = open<VerificationActivity>(VerificationActivity.createIntent(app))
        list.row(R.id.verificationRecyclerView, 1).performClick() // "Verifikasi Toko"
        return open(started(list))
    }

    /**
     * Group 201 gets the NIK in its first field; group 202 gets a name in field 0 and the address
     * form in field 1.
     */
    private fun fillStore(nik: String) {
        fill(201, 0, R.id.et_field_answer to nik)
        fill(202, 0, R.id.et_field_answer to "Warung Budi")
        // The map field takes a comma-separated pair of numbers; the plain word "Jakarta" is
        // refused by the incomplete-address test.
        fill(
            202, 1, R.id.et_address_province to "DKI Jakarta", R.id.et_address_city to "Jakarta Selatan",
            R.id.et_address_district to "Tebet", R.id.et_address_village to "Manggarai", R.id.et_address_postal_code to "12850",
            R.id.et_address_street to "Jl. Melati 5", R.id.et_address_map to "-6.21,106.85"
        )
    }

    @Test
    fun agentVerifiesStoreWithDocumentsThenLetterCode() {
        signIn(phone, "rahasia123")
        val documents = documents()
        // Before any answer is saved, both groups show "Belum diisi".
        assertEquals(listOf("Data Pemilik Toko" to "Belum diisi", "Alamat Toko" to "Belum diisi"), documents.rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status))
        fillStore("3174012345678901")
        // Reopened so the statuses come from what fill saved, now "Sudah diisi".
        val again = documents()
        assertEquals(listOf("Data Pemilik Toko" to "Sudah diisi", "Alamat Toko" to "Sudah diisi"), again.rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status))
        again.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting starts the animation screen with the success key rather than moving straight
        // on.
        assertEquals("LOTTIE_VERIFICATION_SUCCESS", started(again).getStringExtra("KEY"))
        // The server keeps the answers per phone and verification id; field "2022" holds a JSON
        // object whose "address" is the street typed in fillStore.
        assertEquals("Jl. Melati 5", StubServer.answers(phone, "ver-2")!!["2022"]!!.let { com.google.gson.JsonParser.parseString(it).asJsonObject["address"].asString })

        val list = open<VerificationActivity>(VerificationActivity.createIntent(app))
        // After submitting, the second verification waits for the letter code instead of being
        // verified.
        assertEquals("Menunggu kode OTP", list.rows(R.id.verificationRecyclerView, 2, R.id.tv_verification_title, R.id.tv_verification_status)[1].second)
        list.row(R.id.verificationRecyclerView, 1).performClick()
        val otp = open<VerificationOtpActivity>(started(list))
        // The code StubServer last sent to this phone, so the entry always matches.
        otp.findViewById<EditText>(R.id.et_big_input).setText(StubServer.lastOtp(phone))
        otp.findViewById<View>(R.id.btn_continue).performClick()
        val success = open<LottieActivity>(started(otp))
        success.findViewById<View>(R.id.actionButton).performClick()
        // The success screen's button leads back to the verification list, which now reads
        // "Terverifikasi".
        val after = open<VerificationActivity>(started(success))
        assertEquals("Terverifikasi", after.rows(R.id.verificationRecyclerView, 2, R.id.tv_verification_title, R.id.tv_verification_status)[1].second)
    }

    @Test
    fun refusedNikIsToBeFilledAgainWithServersReason() {
        signIn(phone, "rahasia123")
        // Reading the rows waits for the document list to load before any field is filled.
        documents().rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status)
        // A 4-digit NIK, which the server refuses on submit.
        fillStore("3174")
        val documents = documents()
        documents.rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status)
        documents.findViewById<View>(R.id.btn_submit).performClick()
        // The await keeps reading until the first group has flipped back to "Belum diisi" from the
        // server's reply; the address group stays filled.
        assertEquals(listOf("Data Pemilik Toko" to "Belum diisi", "Alamat Toko" to "Sudah diisi"),
            await { documents.rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status).takeIf { it[0].second == "Belum diisi" } })
        // Submit stays disabled while any group is unfilled.
        assertFalse(documents.findViewById<View>(R.id.btn_submit).isEnabled)
        val fields = open<VerificationFieldActivity>(VerificationFieldActivity.createIntent(app, 201, ""))
        // The NIK row's status shows the server's reason in place of a fill status.
        assertEquals("NIK Pemilik" to "NIK harus 16 angka", fields.rows(R.id.rv_field, 3, R.id.tv_field_title, R.id.tv_field_status)[0])
        // A refused submission leaves nothing stored under "ver-2".
        assertEquals(null, StubServer.answers(phone, "ver-2"))
    }

    @Test
    fun formsKeepNoIncompleteAnswer() {
        signIn(phone, "rahasia123")
        documents().rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status)
        val fields = open<VerificationFieldActivity>(VerificationFieldActivity.createIntent(app, 202, ""))
        fields.row(R.id.rv_field, 1).performClick()
        val address = open<Activity>(started(fields))
        await { address.findViewById<EditText>(R.id.et_address_province) }
        // Every address field gets a non-empty value except the map field, so only its format
        // decides the save.
        listOf(R.id.et_address_province, R.id.et_address_city, R.id.et_address_district, R.id.et_address_village,
            R.id.et_address_postal_code, R.id.et_address_street).forEach { address.findViewById<EditText>(it).setText("x") }
        address.findViewById<EditText>(R.id.et_address_map).setText("Jakarta")
        address.findViewById<View>(R.id.btn_field_save).performClick()
        // The form stays open and shows the map error instead of saving.
        assertFalse(address.isFinishing)
        assertEquals(app.getString(R.string.error_address_map), address.findViewById<TextView>(R.id.tv_field_error).text.toString())
        // The field list shows the address row still unfilled, so the refused answer was not kept.
        assertEquals("Belum diisi", open<VerificationFieldActivity>(VerificationFieldActivity.createIntent(app, 202, ""))
            .rows(R.id.rv_field, 2, R.id.tv_field_title, R.id.tv_field_status)[1].second)
    }

    @Test
    fun wrongLetterCodeIsShownOnTheCode() {
        signIn(phone, "rahasia123")
        documents().rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status)
        fillStore("3174012345678901")
        documents().apply { rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status) }.findViewById<View>(R.id.btn_submit).performClick()
        // Waits until the submission is stored, so a code has been sent before it is read.
        await { StubServer.answers(phone, "ver-2") }
        val otp = open<VerificationOtpActivity>(VerificationOtpActivity.createIntent(app, "ver-2"))
        // Picks a code that differs from the one sent: "1111" if it was "0000", otherwise "0000".
        otp.findViewById<EditText>(R.id.et_big_input).setText(if (StubServer.lastOtp(phone) == "0000") "1111" else "0000")
        otp.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals("Kode OTP salah", otp.awaitText(R.id.tv_big_input_error))
    }

    @Test
    fun faceCheckPassesAFaceTurnedAsAskedAndTimesOutOneHeldStraight() {
        signIn(phone, "rahasia123")
        documents().rows(R.id.rv_group, 2, R.id.tv_field_title, R.id.tv_field_status)
        val fields = open<VerificationFieldActivity>(VerificationFieldActivity.createIntent(app, 201, ""))
        fields.row(R.id.rv_field, 2).performClick() // "Foto Wajah Pemilik"
        val form = open<Activity>(started(fields))
        FrontCamera.mount()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The turn to show for each instruction; per FaceDetector's convention, positive yaw is
        // the face's left. Any other instruction maps to no entry.
        val turns = mapOf(app.getString(R.string.face_turn_left) to 30f, app.getString(R.string.face_turn_right) to -30f)
        /** Holds a face to the check, turned as asked if [follow], until it ends or 60 frames (each 0.1 s) pass. */
        fun check(follow: Boolean) {
            // The photo button starts the liveness check as a request from the form.
            await { form.findViewById<View>(R.id.btn_field_photo) }.performClick()
            val request = started(form)
            val check = open<LivenessTestActivity>(request)
            // Each check opens by asking the user to look straight.
            assertEquals(app.getString(R.string.face_look_straight), check.awaitText(R.id.instructions_message))
            // At most 60 rounds of 0.1 s, or 6 s; once the check finishes, the remaining rounds do
            // nothing.
            repeat(60) {
                if (check.isFinishing) return@repeat
                // Following, the face turns as the current instruction asks, with 0 for "look
                // straight" or any unmapped text. Not following, it is always held at 0.
                FrontCamera.show(if (follow) turns[check.findViewById<TextView>(R.id.instructions_message).text.toString()] ?: 0f else 0f)
                Thread.sleep(100) // the detector's threads
                shadowMainLooper().idleFor(Duration.ofMillis(100))
            }
            // 21 more seconds of looper time, so a face held straight has reached the check's
            // time-out before finishing is asserted.
            shadowMainLooper().idleFor(Duration.ofSeconds(21))
            assertTrue(check.isFinishing)
            // Hands the check's result code back to the form as the result of that request, which
            // the form needs in order to show or clear its error.
            shadowOf(form).receiveResult(request, shadowOf(check).resultCode, null)
        }
        // The face is held straight first, so the check times out and the form shows the time-out
        // error.
        check(follow = false)
        assertEquals(app.getString(R.string.error_liveness_timeout), form.awaitText(R.id.tv_field_error))
        // The second check follows the instructions; its success clears the earlier error, and the
        // form can then be saved.
        check(follow = true)
        assertEquals("", form.findViewById<TextView>(R.id.tv_field_error).text.toString())
        form.findViewById<View>(R.id.btn_field_save).performClick()
        assertTrue(form.isFinishing)
    }

    @Test
    fun serverUnderMaintenanceHoldsTheAppUntilItAnswers() {
        // Maintenance lasts one minute past now, so the splash screen sends the app to the
        // maintenance screen.
        VerificationRoutes.maintenanceUntil = System.currentTimeMillis() + 60_000
        val splash = open<SplashActivity>(Intent(app, SplashActivity::class.java))
        val maintenance = open<MaintenanceActivity>(started(splash))
        assertEquals(MaintenanceActivity::class.java.name, maintenance.componentName.className)
        assertEquals(app.getString(R.string.dialog_maintenance_title), maintenance.awaitText(R.id.tv_status_title))
        Thread.sleep(500) // its first check, still under maintenance
        shadowMainLooper().idle()
        // While still under maintenance, the screen starts nothing.
        assertEquals(null, shadowOf(maintenance).nextStartedActivity)
        // Zero ends maintenance, so the next check passes.
        VerificationRoutes.maintenanceUntil = 0
        // Five minutes of looper time, so the screen's next timed check has run.
        shadowMainLooper().idleFor(Duration.ofMinutes(5))
        assertEquals(Intent.ACTION_MAIN, started(maintenance).action)
    }

    @Test
    fun tooOldVersionIsSentToTheStoreFromHome() {
        signIn(phone, "rahasia123")
        // The minimum version code StubServer reports is raised to 2; the finally block clears it
        // so later tests see the default.
        System.setProperty("stub.minimumVersionCode", "2")
        try {
            val home = open<HomeActivity>(HomeActivity.createIntent(app))
            // Other activities Home starts are skipped, since takeIf yields null for them, until
            // the force-update screen is started.
            val update = open<ForceUpdateActivity>(await { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == ForceUpdateActivity::class.java.name } })
            assertTrue(home.isFinishing)
            update.findViewById<View>(R.id.btn_status_action).performClick()
            // The update button opens the store's market URI for this app's package.
            assertEquals("market://details?id=${app.packageName}", started(update).dataString)
        } finally {
            System.clearProperty("stub.minimumVersionCode")
        }
    }

    @Test
    fun rootedDeviceIsBlockedAtStart() {
        // Build tags of "test-keys" make the splash screen treat the device as rooted.
        ShadowBuild.setTags("test-keys")
        val splash = open<SplashActivity>(Intent(app, SplashActivity::class.java))
        assertTrue(splash.isFinishing)
        val blocked = open<RootLockedActivity>(started(splash))
        assertEquals(app.getString(R.string.title_root_warn), blocked.awaitText(R.id.tv_status_title))
        blocked.findViewById<View>(R.id.btn_status_action).performClick()
        // The blocking screen's only action closes it.
        assertTrue(blocked.isFinishing)
    }
}
