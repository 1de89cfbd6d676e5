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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** Cards and transfers: the wallet top-up and the QR scanner, against the server stand-in. */
class CardsTest : ServerTest() {

    private val phone = "081234567890"

    @Test
    fun topUpRefusesAnAmountOutOfBoundsAndMakesAnOrderToPay() {
        signIn(phone, "rahasia123")
        val screen = open<TopUpSaldoActivity>(TopUpSaldoActivity.createIntent(app))
        val amount = screen.findViewById<EditText>(R.id.et_top_up_amount)
        amount.setText("5000")
        screen.findViewById<android.view.View>(R.id.btn_top_up).performClick()
        assertEquals("Nominal top up antara Rp 10.000 dan Rp 10.000.000", screen.awaitText(R.id.snackbar_text))
        assertNull(shadowOf(screen).nextStartedActivity)

        amount.setText("50.000")
        screen.findViewById<android.view.View>(R.id.btn_top_up).performClick()
        val chooser = started(screen)
        assertEquals(OrderPaymentChooserActivity::class.java.name, chooser.component!!.className)
        val order = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == chooser.getStringExtra("ORDER_ID") }
        assertEquals("TOPUP" to 50000.0, order.productType to order.amount)
    }

    @Test
    fun scannerBeepsAndReturnsTheCode() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() } // the beep's sound file
        val scanner = Robolectric.buildActivity(QRActivity::class.java).setup().get()
        scanner.barcodeResult(BarcodeResult(Result("QRIS-00012345", null, null, BarcodeFormat.QR_CODE), null))
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("QRIS-00012345", shadowOf(scanner).resultIntent.getStringExtra("QR_CODE"))
    }

    @Test
    fun scannerWithoutTheCameraLeadsToTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(QRActivity::class.java).setup().get()
        scanner.onRequestPermissionsResult(10002, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<TextView>(R.id.btnAction)!!.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scanner).nextStartedActivity.action)
    }
}
