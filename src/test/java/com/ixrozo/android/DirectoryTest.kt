/*
 * Drives the nearby-agent directory end to end against the stubbed server routes: the nearby list
 * and its filter, the suggestion sent when no agent is near, an agent's detail with its contact
 * and map intents, and shop reports. Each test starts from nearby(), which signs in, grants fine
 * location and opens the list. It goes on only after names() or another await has seen the rows,
 * because the filter and the detail act on rows already bound. Server-side effects are checked
 * through the lists DirectoryRoutes records.
 */
package com.ixrozo.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.directory.activity.DirectoryNearbyActivity
import com.ixrozo.android.directory.activity.DirectoryNearbyDetailActivity
import com.ixrozo.android.directory.activity.DirectoryReportActivity
import com.ixrozo.android.base.LottieActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.DirectoryRoutes

class DirectoryTest : ServerTest() {

    /**
     * Reads the agent names of the list's children in order, skipping children without a name
     * view; an empty result becomes null, so await gets no answer until rows are bound.
     */
    private fun names(activity: Activity, id: Int = R.id.rv_directory_nearby_agent): List<String> = await {
        activity.findViewById<RecyclerView>(id).children.mapNotNull { it.findViewById<TextView>(R.id.tv_agent_name)?.text?.toString() }.toList().ifEmpty { null }
    }

    private fun nearby(): DirectoryNearbyActivity {
        signIn("081234567890", "rahasia123")
        // Location permission is granted before the screen opens, so the list is loaded with
        // access to the device location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return open(DirectoryNearbyActivity.newIntent(app))
    }

    /**
     * Opens the filter dialog, then clicks the radio [radioId] in the latest dialog shown; the
     * filter applies as soon as the radio is clicked.
     */
    private fun filter(activity: Activity, radioId: Int) {
        activity.findViewById<View>(R.id.tv_list_filter).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(radioId)!!.performClick()
    }

    private fun detail(nearby: Activity, name: String): DirectoryNearbyDetailActivity {
        val list = nearby.findViewById<RecyclerView>(R.id.rv_directory_nearby_agent)
        // The row is matched on its exact shown name and clicked once bound, and the detail is
        // opened from the intent the nearby screen started.
        await { list.children.firstOrNull { it.findViewById<TextView>(R.id.tv_agent_name)?.text == name } }.performClick()
        return open(started(nearby))
    }

    @Test
    fun agentsNearTheDeviceComeNearestFirstAndAFilterKeepsThoseOfferingIt() {
        val nearby = nearby()
        assertEquals(listOf("Toko Berkah Jaya", "Warung Bu Sari", "Agen Makmur Sentosa"), names(nearby))
        filter(nearby, R.id.rb_status_grosir)
        // The filter changes the list in place, without a new screen, so the check waits until
        // exactly one row is left.
        assertEquals(listOf("Toko Berkah Jaya"), await { names(nearby).takeIf { it.size == 1 } })
    }

    @Test
    fun withNoAgentNearTheUserSuggestsTheirPlaceOnce() {
        val nearby = nearby()
        // Waits for the first load, so the filter applies to a loaded list and not to an empty
        // one.
        names(nearby)
        filter(nearby, R.id.rb_status_pascabayar)
        val suggest = await { nearby.findViewById<TextView>(R.id.btn_state_empty)?.takeIf { it.isShown } }
        assertEquals("USULKAN AGEN", suggest.text)
        suggest.performClick()
        // The first suggestion reaches the server with the user's latitude, and the success
        // animation screen is started.
        assertEquals("LOTTIE_ACCEPT_AGENT_REQUEST_SUCCESS", started(nearby).getStringExtra("KEY"))
        assertEquals(-6.1754, DirectoryRoutes.agentRequests.single().latitude, 0.0001)
        // A second suggestion from the same place is refused: the general error shows and the
        // server still holds only one request.
        suggest.performClick()
        assertEquals(app.getString(R.string.error_general), nearby.awaitText(R.id.snackbar_text))
        assertEquals(1, DirectoryRoutes.agentRequests.size)
    }

    @Test
    fun anAgentsDetailMarksItsShopAndCallsWritesOrNavigatesToIt() {
        val nearby = nearby()
        names(nearby)
        val detail = detail(nearby, "Toko Berkah Jaya")
        assertEquals("Jl. Kebon Sirih 12, Jakarta Pusat", detail.awaitText(R.id.merchantAddress))
        // Here the map fragment's view is a TextView that writes out the camera and marker
        // positions, so the marker is checked as text once it appears.
        val map = (detail as FragmentActivity).supportFragmentManager.findFragmentById(R.id.map)!!.view as TextView
        assertEquals("Peta -6.1780, 106.8290 | Penanda -6.1780, 106.8290", await { map.text.toString().takeIf { "Penanda" in it } })
        detail.findViewById<View>(R.id.buttonCall).performClick()
        // The call link carries the number as stored, while the WhatsApp link below prefixes it
        // with 62.
        assertEquals("tel:81277001122", shadowOf(detail).nextStartedActivity.data.toString())
        detail.findViewById<View>(R.id.buttonWhatsapp).performClick()
        assertTrue(shadowOf(detail).nextStartedActivity.data.toString().endsWith("phone=6281277001122"))
        detail.findViewById<View>(R.id.textOpenMaps).performClick()
        shadowOf(detail).nextStartedActivity.run {
            // The navigation query writes the coordinates in their short form (-6.178), where the
            // map text shows four decimals (-6.1780).
            assertEquals("google.navigation:q=-6.178,106.829&mode=l", data.toString())
            assertEquals("com.google.android.apps.maps", `package`)
        }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.containerContactAgent).visibility)
        detail.finish()
        // An agent with no phone number hides both the contact buttons and the product section.
        val noPhone = detail(nearby, "Warung Bu Sari")
        assertEquals(View.GONE, noPhone.findViewById<View>(R.id.containerContactAgent).visibility)
        assertEquals(View.GONE, noPhone.findViewById<View>(R.id.cl_product_store).visibility)
    }

    @Test
    fun aShopIsReportedForAReasonOrInTheUsersWords() {
        val nearby = nearby()
        names(nearby)
        val detail = detail(nearby, "Toko Berkah Jaya")
        await { detail.findViewById<View>(R.id.tv_customer_service) }.performClick()
        val report = open<DirectoryReportActivity>(started(detail))
        await { report.findViewById<RecyclerView>(R.id.recyclerView_report).children.firstOrNull { (it as TextView).text == "Lokasi toko tidak sesuai" } }.performClick()
        assertEquals("LOTTIE_REPORT_SHOP_SUCCESS", started(report).getStringExtra("KEY"))
        assertTrue(report.isFinishing)
        // A report screen can be opened directly for a shop id, here A001, without going through
        // the detail.
        val other = open<DirectoryReportActivity>(DirectoryReportActivity.createIntent(app, "A001"))
        await { other.findViewById<RecyclerView>(R.id.recyclerView_report).children.firstOrNull { (it as TextView).text == "Lainnya" } }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_reason)!!.setText("Pemilik meminta biaya tambahan")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the screen has started its next screen before the recorded reports are read.
        started(other)
        assertEquals(listOf("WRONG_LOCATION" to "Lokasi toko tidak sesuai", "OTHER" to "Pemilik meminta biaya tambahan"),
            DirectoryRoutes.reports.map { it.reason to it.detail })
        val unknown = open<DirectoryReportActivity>(DirectoryReportActivity.createIntent(app, "A999"))
        // The first reason is tapped for A999, a shop the server does not know: a snackbar shows,
        // nothing is started and the count of reports stays at two.
        await { unknown.findViewById<RecyclerView>(R.id.recyclerView_report).children.firstOrNull() }.performClick()
        assertEquals("Toko tidak ditemukan", unknown.awaitText(R.id.snackbar_text))
        assertNull(shadowOf(unknown).nextStartedActivity)
        assertEquals(2, DirectoryRoutes.reports.size)
    }
}
