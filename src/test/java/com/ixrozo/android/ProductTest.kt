/*
 * Drives the product screens under Robolectric against the stub server routes: depositing into an
 * agent account, opening such an account, the operator picker for a phone number, and the shop
 * page's photo upload. Each test signs in, opens its first screen with an explicit intent, and
 * moves on by opening whatever intent the previous screen started, so the steps must run in the
 * app's own order. The private helpers find step rows by title, type into the step input, read the
 * step message, and answer camera requests by writing the picture file where the app asked for it.
 * Some tests then check orders and photos that the server routes recorded.
 */
package com.ixrozo.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.product.activity.BSADepositActivity
import com.ixrozo.android.product.activity.BSARegisterActivity
import com.ixrozo.android.product.activity.ProductOperatorPhoneActivity
import com.ixrozo.android.product.activity.ProductOperatorsActivity
import com.ixrozo.android.product.activity.WarungOnlineActivity
import com.ixrozo.android.product.activity.WarungOnlinePhotoActivity
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePrepaidActivity
import com.ixrozo.design.atom.input.CardOrderFormNominalInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.OrderRoutes
import stubs.server.ProductRoutes
import stubs.server.StubServer
import java.io.File

class ProductTest : ServerTest() {

    /**
     * Waits until the step list holds a row whose title equals text, then clicks that row. Until
     * the list is inflated or the row appears, the block yields null, which is what await waits
     * out.
     */
    private fun Activity.tapRow(text: String) = await {
        findViewById<LinearLayout>(R.id.ll_step_items)?.children?.firstOrNull { it.findViewById<TextView>(R.id.tv_row_title).text == text }
    }.performClick()

    /** Types [text] into the step's field and continues. */
    private fun Activity.enter(text: String) {
        // Looks up the input only inside the visible input_recharge_no container, so a hidden
        // field from an earlier step is never filled. Continue is clicked straight away, with no
        // wait for the button.
        await { findViewById<View>(R.id.input_recharge_no)?.takeIf { it.visibility == View.VISIBLE }?.findViewById<EditText>(R.id.edit_text_input) }.setText(text)
        findViewById<View>(R.id.btn_step_continue).performClick()
    }

    /**
     * Returns a message only once it is visible, so text left over in a hidden message view is not
     * read.
     */
    private fun Activity.message(): String = await { findViewById<TextView>(R.id.tv_step_message)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() }

    /** The camera's answer to the photo that this activity asked for: a small picture where it asked. */
    private fun Activity.takePicture() {
        // The photo request is the next activity started for a result. Its EXTRA_OUTPUT URI names
        // the file that the app will read afterwards.
        val shot = await { shadowOf(this).nextStartedActivityForResult }
        val uri = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes 1024 bytes into the app's external Pictures directory, under the last segment of
        // the requested URI. This only works if the app built that URI for a file in that
        // directory.
        File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!).writeBytes(ByteArray(1024) { it.toByte() })
        // The result carries no data intent, so the app has to pick the picture up from the path
        // it asked for rather than from the result.
        shadowOf(this).receiveResult(shot.intent, Activity.RESULT_OK, null)
    }

    /** The next screen of the app that [this] opens (a camera or permission request has none). */
    private fun Activity.nextScreen(): Intent = await { shadowOf(this).nextStartedActivity?.takeIf { it.component != null } }

    /**
     * Taps the first cell of the photo list, answers the camera, then clicks the given submit
     * button. The cell must exist before takePicture can find a request.
     */
    private fun Activity.addPhotoAndSubmit(submit: Int) {
        await { findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0) }.performClick()
        takePicture()
        findViewById<View>(submit).performClick()
    }

    /**
     * Looks up the order with this id among those the routes hold for the user. first throws if no
     * such order exists.
     */
    private fun order(phone: String, id: String) = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == id }

    /**
     * An unknown account number is refused after the amount step; after going back, a known number
     * lists its holder and leads on to payment.
     */
    @Test
    fun aDepositIsOrderedForAKnownAccountAndRefusedForAnUnknownOne() {
        signIn("081234567890", "rahasia123")
        // The category and type codes travel as extras and select which operators the list shows.
        val operators = open<ProductOperatorsActivity>(Intent(app, ProductOperatorsActivity::class.java).putExtra("CATEGORY_CODE", "financial").putExtra("TYPE_CODE", "bsa_deposit"))
        operators.tapRow("BNI Laku Pandai")
        // started gives the intent that the operator row opened, which here is the deposit screen.
        val deposit = open<BSADepositActivity>(started(operators))
        // Number first, then amount: the refusal message shows only after both steps.
        deposit.enter("0899000000000")
        deposit.enter("50000")
        assertEquals("Nomor pelanggan tidak ditemukan", deposit.message())
        // Two back presses bring the flow back to the number step, so the next enter fills the
        // account number again.
        deposit.onBackPressed()
        deposit.onBackPressed()
        deposit.enter("0812000111222")
        deposit.enter("50000")
        // Waits until a row caption shows the holder's name found for the known number. takeIf
        // turns false into null so that await keeps waiting.
        await { deposit.findViewById<LinearLayout>(R.id.ll_step_items)?.children?.any { it.findViewById<TextView>(R.id.tv_row_caption).text == "Siti Aminah" }?.takeIf { it } }
        deposit.findViewById<View>(R.id.btn_step_continue).performClick()
        val chooser = started(deposit)
        assertEquals(OrderPaymentChooserActivity::class.java.name, chooser.component!!.className)
        // A delta of 0.0 requires the ordered amount to be exactly the 50000 typed in.
        assertEquals(50000.0, order("081234567890", chooser.getStringExtra("ORDER_ID")!!).amount, 0.0)
    }

    /**
     * Walks through amount, ID number, two photos, confirmation, the bank's web form and its
     * bridge callback, then checks the order the payment chooser receives.
     */
    @Test
    fun anAccountIsOpenedThroughItsStepsTheBanksFormAndThePaymentChooser() {
        signIn("081234567890", "rahasia123")
        val landing = open<BSARegisterActivity>(BSARegisterActivity.createIntent(app, "financial", "bsa_register", "BNI"))
        // The landing screen shows a minimum of 20.000. The amount step below enforces that
        // minimum.
        assertEquals("Minimum: Rp 20.000", landing.awaitText(R.id.textMinimum))
        landing.findViewById<View>(R.id.buttonRegister).performClick()
        val amount = open<FragmentActivity>(started(landing))
        val field = amount.findViewById<CardOrderFormNominalInput>(R.id.nominal_input).formEditText
        val next = amount.findViewById<View>(R.id.btn_footer_continue)
        // 10000 is below the 20000 minimum, so continue must stay disabled. 50000 is above it and
        // enables continue.
        field.setText("10000")
        assertFalse(next.isEnabled) // under the minimum
        field.setText("50000")
        assertTrue(next.isEnabled)
        next.performClick()
        val id = open<FragmentActivity>(started(amount))
        id.findViewById<EditText>(R.id.idCardNumber).setText("3174012345678901")
        id.findViewById<View>(R.id.idCardContinueButton).performClick()
        val idCard = open<FragmentActivity>(started(id))
        assertEquals(app.getString(R.string.button_continue), idCard.label(R.id.submit))
        idCard.addPhotoAndSubmit(R.id.submit)
        // nextScreen skips the camera intent that addPhotoAndSubmit triggered and returns the
        // profile photo screen.
        val profile = open<FragmentActivity>(idCard.nextScreen())
        profile.addPhotoAndSubmit(R.id.submit)
        val confirm = open<FragmentActivity>(profile.nextScreen())
        assertEquals("Seumur Hidup", confirm.awaitText(R.id.dob))
        // On the confirmation screen, the view with id back is the one that starts the bank's form
        // screen.
        confirm.findViewById<View>(R.id.back).performClick()
        val form = open<FragmentActivity>(started(confirm))
        val web = form.findViewById<WebView>(R.id.web_view)
        // The form URL carries the amount as the double 50000.0 and the ID number typed earlier,
        // in that order, next to each other.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("initialdeposit=50000.0&idnumber=3174012345678901"))
        val bridge = shadowOf(web).getJavascriptInterface("Ixrozo")
        // The bridge registered under the name Ixrozo is called through reflection, just as page
        // script would call it, with a registration code.
        bridge.javaClass.getMethod("selectOperator", String::class.java).invoke(bridge, "REG-7731")
        val order = open<FragmentActivity>(await { shadowOf(form).nextStartedActivity })
        // The order screen can start other intents first. Only the one with ORDER_ID is the
        // chooser, and it appears once the account has been ordered.
        val chooser = await { shadowOf(order).nextStartedActivity?.takeIf { it.hasExtra("ORDER_ID") } } // once the account is ordered
        assertEquals("Buka Rekening Laku Pandai", order("081234567890", chooser.getStringExtra("ORDER_ID")!!).productName)
    }

    @Test
    fun thePhonePickerFindsTheOperatorByTheNumberOrSaysItKnowsNone() {
        signIn("081234567890", "rahasia123")
        // Opened with the prepaid and mobile codes, this screen resolves the operator from the
        // typed number alone.
        val picker = open<ProductOperatorPhoneActivity>(Intent(app, ProductOperatorPhoneActivity::class.java).putExtra("CATEGORY_CODE", "prepaid").putExtra("TYPE_CODE", "mobile"))
        picker.enter("0899123456789")
        assertEquals("Operator untuk nomor ini tidak ditemukan", picker.message())
        picker.enter("081298765432")
        val next = started(picker)
        assertEquals(RechargeMobilePrepaidActivity::class.java.name, next.component!!.className)
        // The known number is passed unchanged to the prepaid top-up screen under RECHARGE_NO.
        assertEquals("081298765432", next.getStringExtra("RECHARGE_NO"))
    }

    @Test
    fun theShopPageTakesPhotosForItsUpload() {
        signIn("081234567890", "rahasia123")
        val shop = open<WarungOnlineActivity>(WarungOnlineActivity.createIntent(app, "financial", "warung_online"))
        val web = shop.findViewById<WebView>(R.id.web_view)
        // Waits for the page to load. Its URL must carry a token query parameter.
        assertTrue(await { shadowOf(web).lastLoadedUrl }.contains("pages/warung-online?token="))
        val bridge = shadowOf(web).getJavascriptInterface("Ixrozo")
        // The page script's uploadPhoto call is replayed with a temporary id and the number 2.
        // Whatever the upload opens is then started for a result from the shop.
        bridge.javaClass.getMethod("uploadPhoto", String::class.java, Int::class.java).invoke(bridge, "TMP-1", 2)
        val photos = open<WarungOnlinePhotoActivity>(await { shadowOf(shop).nextStartedActivityForResult }.intent)
        await { photos.findViewById<RecyclerView>(R.id.rv_photo).getChildAt(0) }.performClick()
        // Tapping the first photo cell opens a dialog. Its take-photo entry is what issues the
        // camera request answered on the next line.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_take_photo).performClick()
        photos.takePicture()
        photos.findViewById<View>(R.id.pb_next).performClick()
        // pb_next finishes the photo screen only after the upload. Waiting for isFinishing makes
        // sure the result code has been set before it is read.
        await { photos.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(photos).resultCode)
        // After one picture, the routes hold exactly one photo under the temporary id.
        assertEquals(1, ProductRoutes.shopPhotos("081234567890", "TMP-1")?.size)
    }
}
