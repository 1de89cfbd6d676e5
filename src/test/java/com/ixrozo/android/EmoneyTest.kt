/*
 * Tests the chip e-money flows: a top-up that is ordered, paid from the balance and written onto
 * the card; a balance check; an unknown card; NFC switched off; a product that cannot yet be sold;
 * and the ID-card step before a wallet top-up. A card is held to the device by dispatching a mock
 * NFC tag to the adapter's shadow. Card balances live in TapcashGo.cards, which cardsBack resets
 * after each test. nfcOn makes NFC present and enabled and signs in the default user before every
 * test. The last test then signs in a second user on top.
 */
package com.ixrozo.android

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipBalanceActivity
import com.ixrozo.android.recharge.topup.activity.TopUpKTPActivity
import com.ixrozo.android.recharge.topup.presentation.TopUpSaldoActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipOperatorsActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipPlansActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipSuccessPayActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipSuccessUpdateActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipTapActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipTapBackHomeActivity
import id.co.bni.tapcashgo.TapcashGo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowToast
import stubs.server.EmoneyRoutes
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** The chip e-money card over NFC: top-up, its payment, writing the balance on the card, the balance check. */
class EmoneyTest : ServerTest() {

    /**
     * Tag id of the card the card library knows, written as 14 hex digits; hold turns each pair
     * into one byte, 7 bytes in all.
     */
    private val card = "04A2245B8C1E80"

    @Before
    fun nfcOn() {
        // Hardware, system feature and adapter state are all set, so the tap screens find an
        // enabled adapter; unknownCard later turns the adapter off to reach the settings dialog.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        signIn("081234567890", "rahasia123")
    }

    /**
     * Balances written in one test would otherwise still be on the cards in the next, since the
     * card map outlives each test.
     */
    @After
    fun cardsBack() = TapcashGo.reset()

    /** The view shown with [text] in it. */
    private fun Activity.view(text: String): View =
        await { arrayListOf<View>().apply { window.decorView.findViewsWithText(this, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown } }

    /** Holds the card with the tag id [id] to the device while [activity] reads cards. */
    private fun hold(activity: Activity, id: String = card) = shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(
        Tag.createMockTag(id.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), intArrayOf(), arrayOf(), 0L))

    /** The list row (the clickable view) that shows [text]. */
    private fun Activity.row(text: String): View = generateSequence(view(text)) { it.parent as? View }.first { it.hasOnClickListeners() }

    /**
     * Opens the tap screen for the chip product with the operator given and tab [tab] selected;
     * tab 1 leads to the balance screen, tab 0 is used for the refusals.
     */
    private fun tapScreen(tab: Int): RechargeEmoneyChipTapActivity =
        open(RechargeEmoneyChipTapActivity.createIntent(app, "emoney_chip", "TAPCASH", tab))

    /**
     * Reads the snackbar through the window's decor view, giving null until one is shown.
     */
    private fun Activity.snackbar(): String = await { window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() }

    @Test
    fun cardTopUpIsOrderedPaidAndWrittenOnTheCard() {
        val operators = open<RechargeEmoneyChipOperatorsActivity>(RechargeEmoneyChipOperatorsActivity.createIntent(app, "emoney_chip", null))
        operators.row("Tapcash BNI").performClick()
        val tap = open<RechargeEmoneyChipTapActivity>(started(operators))
        // Holding the card on the tap screen reads it and starts the plans for that card.
        hold(tap)
        val plans = open<RechargeEmoneyChipPlansActivity>(started(tap))
        plans.row("Isi Saldo 50.000").performClick()
        started(plans)
        // The toast names the card number read from the card, not the tag id.
        assertEquals("Pesanan Tapcash BNI Isi Saldo 50.000 untuk kartu 7546030012345678 dibuat. Bayar di menu Pesanan, lalu perbarui saldo kartu.",
            ShadowToast.getTextOfLatestToast())
        val order = OrderRoutes.ordersOf(StubServer.user("081234567890"))[0]
        // The order is the user's first, priced at the chosen plan's 50,000.
        assertEquals(50000.0, order.amount, 0.0)

        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, order.id))
        val success = open<RechargeEmoneyChipSuccessPayActivity>(payFromBalance(chooser))
        success.findViewById<TextView>(R.id.btn_status_action).performClick()
        val update = open<RechargeEmoneyChipTapBackHomeActivity>(started(success))
        // After payment the update screen opens on tab 2, so the next hold writes the paid top-up
        // instead of only reading the card.
        assertEquals(2, update.findViewById<TabLayout>(R.id.tl_action_tap).selectedTabPosition)
        hold(update)
        val written = open<RechargeEmoneyChipSuccessUpdateActivity>(started(update))
        // The card held 25,000 before, as balanceCheck shows, so 25,000 + 50,000 = 75,000 is both
        // shown and stored on the card.
        assertEquals("Rp 75.000", written.awaitText(R.id.tv_balance))
        assertEquals(75_000L, TapcashGo.cards[card]!!.balance)

        hold(update) // the same top-up is written once
        assertEquals("Belum ada isi saldo untuk kartu ini", update.snackbar())
        assertEquals(75_000L, TapcashGo.cards[card]!!.balance)
    }

    @Test
    fun balanceCheckShowsTheCardsBalanceAndValidity() {
        val tap = tapScreen(1)
        hold(tap)
        val balance = open<RechargeEmoneyChipBalanceActivity>(started(tap))
        assertEquals("25.000", balance.awaitText(R.id.text_view_total_payment))
        // view() waits for each text and fails if it is never shown, so the validity date and the
        // card number are checked for presence only.
        balance.view("31 Desember 2030")
        balance.view("7546030012345678")
    }

    @Test
    fun unknownCardIsRefusedAndNfcOffAsksToTurnItOn() {
        val tap = tapScreen(0)
        // A tag id the card library does not know is refused on the same screen, which stays open.
        hold(tap, "0102030405")
        assertEquals("Kartu tidak dikenali", tap.snackbar())

        // With the adapter turned off, a new tap screen shows a dialog whose positive button
        // starts the NFC settings.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false)
        val off = tapScreen(0)
        val dialog = await { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Settings.ACTION_NFC_SETTINGS, started(off).action)
    }

    @Test
    fun operatorsWaitUntilTheProductCanBeSold() {
        // Marks the product unavailable on the server, so the operator list shows its retry state.
        EmoneyRoutes.setAvailable("emoney_chip", false)
        val operators = open<RechargeEmoneyChipOperatorsActivity>(RechargeEmoneyChipOperatorsActivity.createIntent(app, "emoney_chip", null))
        val retry = await { operators.findViewById<View>(R.id.btn_state_retry)?.takeIf { it.isShown } }
        EmoneyRoutes.setAvailable("emoney_chip", true)
        // Once the product is available again, retry reloads the operators; row() waits for the
        // operator row and fails if it never comes.
        retry.performClick()
        operators.row("Tapcash BNI")
    }

    @Test
    fun walletTopUpAsksForTheIdCardOnceAndGoesOnAfterIt() {
        signIn("081298765432", "melati456") // an agent who has sent no ID card
        val topUp = open<TopUpSaldoActivity>(TopUpSaldoActivity.createIntent(app))
        topUp.findViewById<EditText>(R.id.et_top_up_amount).setText("50000")
        topUp.findViewById<View>(R.id.btn_top_up).performClick()
        // With no ID card on file, the top-up starts the ID-card screen instead of creating an
        // order.
        val ktp = open<TopUpKTPActivity>(started(topUp))
        await { ktp.findViewById<View>(R.id.btn_ktp_start) }.performClick()
        await { ktp.findViewById<View>(R.id.btn_ktp_photo) }.performClick()
        // The photo button starts the camera for a result, with an output URI in the intent's
        // extras.
        val camera = shadowOf(ktp).nextStartedActivityForResult.intent
        // Writes a 32×20 JPEG at quality 80 to that URI and then returns RESULT_OK, as a camera
        // app would, so the screen finds a photo there.
        ktp.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use {
            Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
        shadowOf(ktp).receiveResult(camera, Activity.RESULT_OK, null)
        val address = await { ktp.findViewById<EditText>(R.id.et_ktp_address) }
        // Sending an empty address sets an error on the field and keeps the screen on the address
        // step.
        ktp.findViewById<View>(R.id.btn_ktp_address).performClick()
        assertEquals("Alamat wajib diisi", address.error)
        address.setText("Jl. Kenanga 3, Bandung")
        ktp.findViewById<View>(R.id.btn_ktp_address).performClick()
        await { ktp.findViewById<View>(R.id.btn_ktp_submit) }.performClick()
        await { ktp.takeIf { it.isFinishing } }
        // The server now holds the submitted address for this user.
        assertEquals("Jl. Kenanga 3, Bandung", EmoneyRoutes.ktpAddress("081298765432"))

        // The same top-up now creates a TOPUP order without asking for the ID card again.
        topUp.findViewById<View>(R.id.btn_top_up).performClick()
        await { OrderRoutes.ordersOf(StubServer.user("081298765432")).firstOrNull { it.productType == "TOPUP" } }
    }
}
