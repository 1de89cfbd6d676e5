/*
 * Robolectric tests for bank transfers, wallet top-ups, debit-card payments, card management and
 * the QR scanner. The non-scanner tests sign in one account and drive screens through clicks and
 * typed text. They then check what is shown and what the server routes recorded: orders, balance
 * and stored cards. Screens that return data have their results passed back through receiveResult.
 * The scanner tests build QRActivity directly, without signing in.
 */
package com.ixrozo.android

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.ixrozo.android.qr.activity.QRActivity
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.topup.presentation.TopUpSaldoActivity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.base.LottieActivity
import android.widget.LinearLayout
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import com.ixrozo.android.order.success.PaymentSuccessActivity
import com.ixrozo.android.recharge.banktransfer.presentation.activity.BankTransferActivity
import com.ixrozo.android.recharge.oneklik.activity.OneKlikCardDetailActivity
import com.ixrozo.android.recharge.oneklik.activity.OneKlikCardsActivity
import com.ixrozo.android.recharge.oneklik.activity.OneKlikEditActivity
import com.ixrozo.android.recharge.oneklik.activity.OneKlikRegisterActivity
import com.ixrozo.android.user.account.activity.SettingAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.server.CardsRoutes
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** Cards and transfers: the wallet top-up, the QR scanner and the debit cards, against the server stand-in. */
class CardsTest : ServerTest() {

    /**
     * Every signed-in test here uses this account, and orders, cards and OTPs are looked up on the
     * server by it.
     */
    private val phone = "081234567890"

    /**
     * Collects the text of every shown TextView by walking the view tree one depth at a time.
     * generateSequence yields each level's views until a level has no children, and the result is
     * awaited until it is non-empty.
     */
    private fun Activity.texts(): List<String> = await {
        generateSequence(listOf(window.decorView)) { views -> views.flatMap { (it as? ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null } }
            .flatten().mapNotNull { (it as? TextView)?.takeIf { view -> view.isShown }?.text?.toString() }.toList().ifEmpty { null }
    }

    /** Types [text] into the card SDK's field [field] and sends its page. */
    private fun Activity.bankPage(field: Int, text: String) {
        // The card form's field appears only once its page is shown, so it is awaited before
        // typing.
        await { findViewById<EditText>(field)?.takeIf { it.isShown } }.setText(text)
        findViewById<View>(R.id.btn_sdk_submit).performClick()
    }

    /**
     * findViewsWithText matches views whose text contains the query, ignoring case, and the first
     * shown one is tapped.
     */
    private fun Activity.tapText(text: String) =
        await { arrayListOf<View>().apply { window.decorView.findViewsWithText(this, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown } }.performClick()

    /**
     * Each transfer step shows one field, and filling it then pressing continue moves to the next
     * step.
     */
    private fun Activity.step(field: Int, text: String) {
        await { findViewById<EditText>(field)?.takeIf { it.isShown } }.setText(text)
        findViewById<View>(R.id.btn_transfer_continue).performClick()
    }

    @Test
    fun aBankTransferNamesTheAccountOwnerAndEndsInAnOrderToPay() {
        signIn(phone, "rahasia123")
        val transfer = open<BankTransferActivity>(BankTransferActivity.createIntent(app, "bank_transfer", null))
        transfer.tapText("Bank BCA")
        // An unknown account number is refused with a snackbar, and the step stays on the account
        // field.
        transfer.step(R.id.et_transfer_account, "999")
        assertEquals("Rekening tidak ditemukan", transfer.awaitText(R.id.snackbar_text))
        transfer.step(R.id.et_transfer_account, "1234567890")
        transfer.step(R.id.et_transfer_amount, "100000")
        // The summary names the account owner in the same text as the amount.
        assertTrue(await { transfer.texts().firstOrNull { it.startsWith("SITI RAHAYU") } }.contains("Rp 100.000"))
        transfer.step(R.id.et_transfer_note, "arisan")
        transfer.tapText(app.getString(R.string.button_transfer_agree))
        // The order is looked up on the server by the id passed in the intent that was started.
        val id = started(transfer).getStringExtra("ORDER_ID")
        val order = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == id }
        // The order carries 106,500 for a 100,000 transfer, which is 6,500 more than the amount
        // typed.
        assertEquals("bank_transfer" to 106_500.0, order.productType to order.amount)
    }

    /** Pays an order of [amount] in the payment chooser with the debit card that the agent picks from the list. */
    private fun payByCard(amount: Double): OrderPaymentChooserActivity {
        // Adds a top-up order for this account straight through the order routes, skipping the
        // top-up screen.
        val order = OrderRoutes.addOrder(StubServer.user(phone), "Top Up Saldo", "TOPUP", phone, emptyList(), amount)
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, order.id))
        // The debit-card option sits in the sixth payment group, and its first expandable option
        // is picked by its radio button.
        await { (chooser.findViewById<LinearLayout>(R.id.ll_payment_groups)?.getChildAt(5) as? LinearLayout)
            ?.findViewById<RecyclerView>(R.id.recycler_view_expandable_option)?.getChildAt(0) as? PaymentChooserLayoutCustomView }.radioButton.performClick()
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        val request = started(chooser)
        // The card list is opened as a generic Activity from the intent that the pay button fired.
        val cards = open<Activity>(request)
        // Waits until the card ending 4821 is listed before tapping the first card.
        await { cards.findViewById<RecyclerView>(R.id.cardListRecyclerview).getChildAt(0)?.takeIf { "4821" in cards.texts().joinToString() } }.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming returns the chosen card's id in the result, which is then delivered to the
        // chooser.
        assertEquals("XCO-1001", await { shadowOf(cards).resultIntent }.getStringExtra("CARD_XCO_ID"))
        shadowOf(chooser).receiveResult(request, shadowOf(cards).resultCode, shadowOf(cards).resultIntent)
        return chooser
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun aCardPaymentTakesTheOtpThatTheBankSendsToThePhoneChosen() {
        signIn(phone, "rahasia123")
        val chooser = payByCard(50_000.0)
        for (code in listOf({ "0000" }, { StubServer.lastOtp(phone) })) { // a wrong code brings the phone choice back, saying so
            val phoneRequest = started(chooser)
            val phones = open<Activity>(phoneRequest)
            await { phones.findViewById<RecyclerView>(R.id.rvItemList).getChildAt(0) }.performClick()
            val otpRequest = started(phones)
            val otp = open<Activity>(otpRequest)
            // The OTP screen shows the chosen phone number masked.
            assertEquals(app.getString(R.string.label_email_sent_to) + " 0812****7890", otp.awaitText(R.id.tv_otp_sent))
            // The code is a lambda so that the second pass reads the OTP the server sent last,
            // after the phone choice asked for it.
            otp.findViewById<EditText>(R.id.et_big_input).setText(code())
            otp.findViewById<View>(R.id.btn_continue).performClick()
            // Results go back by hand: from the OTP screen to the phone list, then from the phone
            // list to the chooser.
            shadowOf(phones).receiveResult(otpRequest, shadowOf(otp).resultCode, shadowOf(otp).resultIntent)
            shadowOf(chooser).receiveResult(phoneRequest, shadowOf(phones).resultCode, shadowOf(phones).resultIntent)
        }
        assertTrue(ShadowToast.showedToast("Kode OTP salah"))
        assertEquals(PaymentSuccessActivity::class.java.name, started(chooser).component!!.className)
        // The starting balance of 1,250,000 rose by the 50,000 top-up.
        assertEquals(1_250_000.0 + 50_000.0, OrderRoutes.balance(StubServer.user(phone)), 0.0) // the top-up paid
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun aCardPaysNoMoreThanItsDailyLimit() {
        signIn(phone, "rahasia123")
        // 6,000,000 is above the card's daily limit, so the payment stops with a snackbar.
        assertEquals("Melebihi limit harian kartu", payByCard(6_000_000.0).awaitText(R.id.snackbar_text))
    }

    @Test
    fun accountSettingsListTheDebitCards() {
        signIn(phone, "rahasia123")
        val settings = open<SettingAccountActivity>(SettingAccountActivity.createIntent(app))
        val list = settings.findViewById<RecyclerView>(R.id.recycler_view_edit_profile)
        // Waits for all five settings rows before scrolling, so that position 4 exists.
        await { list.adapter?.itemCount?.takeIf { it == 5 } }
        list.scrollToPosition(4) // the debit card row
        // findViewHolderForAdapterPosition stays null until the scrolled row is laid out.
        await { list.findViewHolderForAdapterPosition(4)?.itemView }.performClick()
        val cards = open<OneKlikCardsActivity>(started(settings))
        // The list counts as ready once the masked card number is among the shown texts.
        assertTrue(app.getString(R.string.label_bca_debit_card) in await { cards.texts().takeIf { "5221 **** **** 4821" in it } })
    }

    @Test
    fun aCardIsRegisteredOnTheBankPageAndAWrongNumberClosesIt() {
        signIn(phone, "rahasia123")
        val refused = open<OneKlikRegisterActivity>(OneKlikRegisterActivity.createIntent(app))
        // A card number that is too short makes the register screen finish.
        refused.bankPage(R.id.et_sdk_card_number, "4111")
        await { refused.isFinishing.takeIf { it } }
        val register = open<OneKlikRegisterActivity>(OneKlikRegisterActivity.createIntent(app))
        register.bankPage(R.id.et_sdk_card_number, "4111222233334444")
        // A full number leads to LottieActivity and stores the card masked down to its first and
        // last four digits.
        assertEquals(LottieActivity::class.java.name, started(register).component!!.className)
        assertEquals("4111 **** **** 4444", CardsRoutes.cardsOf(phone).last().maskedNumber)
    }

    @Test
    fun cardDetailDeletesTheCardOnceConfirmed() {
        signIn(phone, "rahasia123")
        val detail = open<OneKlikCardDetailActivity>(OneKlikCardDetailActivity.createIntent(app, "XCO-1001", 5_000_000.0))
        // The limit passed in is shown with dot grouping.
        assertTrue("5.000.000" in detail.texts())
        // Taps tv_customer_service when the layout has it, and otherwise the menu item; either one
        // brings up the confirmation dialog.
        detail.findViewById<TextView>(R.id.tv_customer_service)?.performClick() ?: shadowOf(detail).clickMenuItem(R.id.action_costumer_service)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        await { detail.isFinishing.takeIf { it } }
        // After confirming, the screen returns RESULT_OK and the account has no cards left.
        assertEquals(Activity.RESULT_OK to emptyList<Any>(), shadowOf(detail).resultCode to CardsRoutes.cardsOf(phone))
    }

    @Test
    fun theDailyLimitIsSetOnTheBankPage() {
        signIn(phone, "rahasia123")
        val edit = open<OneKlikEditActivity>(OneKlikEditActivity.createIntent(app, "XCO-1001"))
        edit.bankPage(R.id.et_sdk_limit, "7500000")
        await { edit.isFinishing.takeIf { it } }
        // single() also checks that the account still has exactly one card.
        assertEquals(Activity.RESULT_OK to 7_500_000.0, shadowOf(edit).resultCode to CardsRoutes.cardsOf(phone).single().limit)
    }

    @Test
    fun topUpRefusesAnAmountOutOfBoundsAndMakesAnOrderToPay() {
        signIn(phone, "rahasia123")
        val screen = open<TopUpSaldoActivity>(TopUpSaldoActivity.createIntent(app))
        val amount = screen.findViewById<EditText>(R.id.et_top_up_amount)
        amount.setText("5000")
        screen.findViewById<android.view.View>(R.id.btn_top_up).performClick()
        // 5000 is below the allowed range, so no screen starts.
        assertEquals("Nominal top up antara Rp 10.000 dan Rp 10.000.000", screen.awaitText(R.id.snackbar_text))
        assertNull(shadowOf(screen).nextStartedActivity)

        // An amount with grouping dots is accepted and read as 50,000.
        amount.setText("50.000")
        screen.findViewById<android.view.View>(R.id.btn_top_up).performClick()
        val chooser = started(screen)
        assertEquals(OrderPaymentChooserActivity::class.java.name, chooser.component!!.className)
        val order = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == chooser.getStringExtra("ORDER_ID") }
        // The order made is a TOPUP for the amount typed.
        assertEquals("TOPUP" to 50000.0, order.productType to order.amount)
    }

    @Test
    fun scannerBeepsAndReturnsTheCode() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Gives the media player info for any source, so the beep can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() } // the beep's sound file
        val scanner = Robolectric.buildActivity(QRActivity::class.java).setup().get()
        // Feeds a decoded result straight to the scanner's callback, with no camera involved.
        scanner.barcodeResult(BarcodeResult(Result("QRIS-00012345", null, null, BarcodeFormat.QR_CODE), null))
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("QRIS-00012345", shadowOf(scanner).resultIntent.getStringExtra("QR_CODE"))
    }

    @Test
    fun scannerWithoutTheCameraLeadsToTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(QRActivity::class.java).setup().get()
        // Reports the camera as denied to the scanner's permission callback, which then shows a
        // bottom sheet.
        scanner.onRequestPermissionsResult(10002, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // The sheet's action opens this app's details page in the system settings.
        sheet.findViewById<TextView>(R.id.btnAction)!!.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scanner).nextStartedActivity.action)
    }
}
