/*
 * Drives the wholesale shop end to end under Robolectric against StubServer. Covered flows are
 * product detail, cart, shipping, payment choice and confirmation, payment history, the address
 * book, the onboarding address form, search, promotions and sharing. The private helpers build on
 * one another: product opens a category list and taps a row, cartWith adds each product from its
 * detail screen and then opens the cart, chooser checks that cart out to the payment chooser, and
 * payByBalance finishes through the PIN screen. A tap only records the intent it starts, so each
 * test takes it with started and turns it into the next screen with open. Results are passed back
 * by hand with receiveResult, so taps, started and open must come in that order.
 */
package com.ixrozo.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.pin.activity.PinVerificationActivity
import com.ixrozo.android.shop.activity.ShopAddressFormActivity
import com.ixrozo.android.shop.activity.ShopAddressMultiActivity
import com.ixrozo.android.shop.activity.ShopAddressRecipientActivity
import com.ixrozo.android.shop.activity.ShopBannerProductActivity
import com.ixrozo.android.shop.activity.ShopCartActivity
import com.ixrozo.android.shop.activity.ShopCartConfirmActivity
import com.ixrozo.android.shop.activity.ShopMainActivity
import com.ixrozo.android.shop.activity.ShopOnboardingActivity
import com.ixrozo.android.shop.activity.ShopPaymentChooserActivity
import com.ixrozo.android.shop.activity.ShopPaymentConfirmActivity
import com.ixrozo.android.shop.activity.ShopPaymentListActivity
import com.ixrozo.android.shop.activity.ShopPaymentSuccessActivity
import com.ixrozo.android.shop.activity.ShopProductDetailActivity
import com.ixrozo.android.shop.activity.ShopProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** The wholesale shop, against the server stand-in (stubs/server/seed-shop.json). */
class ShopTest : ServerTest() {

    /** The row of the list [list] whose [textId] says [text], once it is shown. */
    private fun Activity.row(list: Int, text: String, textId: Int = R.id.tv_order_title): View = await {
        // Looks only at the child views the RecyclerView has laid out, not at its adapter's items,
        // so a row outside the laid-out area is never found; a missing list or no match gives null
        // and keeps await waiting.
        findViewById<RecyclerView>(list)?.children?.find { it.findViewById<TextView>(textId)?.text == text }
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so the click waits
     * until the screen has both shown and unlocked the control.
     */
    private fun Activity.enabled(id: Int): View = await { findViewById<View>(id)?.takeIf { it.isEnabled && it.isShown } }

    /** The product [name] of the category [category], opened from its list. */
    private fun product(category: String, name: String): ShopProductDetailActivity {
        // The category string is given as both arguments, and the list is opened straight from its
        // intent rather than from the shop's main screen.
        val list = open<ShopProductsActivity>(ShopProductsActivity.createIntent(app, category, category))
        list.row(R.id.rv_shop_product_list, name).performClick()
        // The row tap only records the detail screen's intent; started(list) takes it and open
        // builds that screen.
        return open(started(list))
    }

    private fun cartWith(vararg products: Pair<String, String>): ShopCartActivity {
        // Products are added one at a time, each from its own detail screen, and the cart is
        // opened only after every add has shown its success snackbar.
        products.forEach { (category, name) ->
            product(category, name).run {
                // Waits for the buy button to read the checkout label. For a product out of stock
                // the button shows another text (see the out-of-stock test), so this wait can only
                // succeed for products in stock.
                await { findViewById<TextView>(R.id.btn_buy).text.takeIf { it == getString(R.string.label_shop_checkout) } }
                enabled(R.id.btn_cart).performClick()
                // Checks the add before moving on, so a failed add fails here rather than later at
                // the cart.
                assertEquals(getString(R.string.label_shop_add_to_cart_success), awaitText(R.id.snackbar_text))
            }
        }
        return open(ShopCartActivity.createIntent(app))
    }

    @Test
    fun aProductOfACategoryGoesIntoTheCart() {
        signIn("081234567890", "rahasia123")
        // One rice product is added; its checkout total of Rp 65.000 is then that single item's
        // price.
        val cart = cartWith("sembako" to "Beras Premium 5 kg")
        cart.row(R.id.rv_result, "Beras Premium 5 kg", R.id.tv_cart_title)
        assertEquals("Rp 65.000", cart.awaitText(R.id.tv_shop_cart_checkout_price))
        // The note row is found by its placeholder text. Its tap opens a dialog, which
        // ShadowDialog.getLatestDialog reaches as the most recently shown dialog.
        cart.row(R.id.rv_result, cart.getString(R.string.label_shop_add_note), R.id.tv_cart_note).findViewById<View>(R.id.tv_cart_note).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.et_input).setText("Antar pagi")
            findViewById<View>(R.id.tv_save).performClick()
        }
        // Waiting for a row whose note now reads the typed text proves the save reached the cart
        // list.
        cart.row(R.id.rv_result, "Antar pagi", R.id.tv_cart_note)
    }

    @Test
    fun anOutOfStockProductCannotBeBoughtAndACartBelowTheMinimumCannotGoOn() {
        signIn("081234567890", "rahasia123")
        val sugar = product("sembako", "Gula Pasir 1 kg")
        // ifEmpty { null } keeps await waiting while the button is still blank; the first
        // non-empty text must be the out-of-stock label.
        assertEquals("STOK HABIS", await { sugar.findViewById<TextView>(R.id.btn_buy).text.toString().ifEmpty { null } })
        assertFalse(sugar.findViewById<View>(R.id.btn_cart).isEnabled)
        val cart = cartWith("sembako" to "Minyak Goreng 2 L")
        // A single bottle of oil stays below the minimum order, so the cart shows the minimum and
        // its checkout control is disabled.
        assertEquals("Minimal belanja Rp 50.000", cart.awaitText(R.id.tv_shop_cart_checkout_minimum_order))
        assertFalse(cart.findViewById<View>(R.id.tv_shop_action_checkout).isEnabled)
    }

    @Test
    fun theCartIsShippedToTheActiveAddressAndPaidByVirtualAccount() {
        signIn("081234567890", "rahasia123")
        val chooser = chooser()
        // Methods are matched by their shown "kind - name" text; tapping the row's radio button
        // selects that method.
        chooser.row(R.id.rv_payment_method, "Virtual Account - BCA Virtual Account", R.id.text_view_payment_method_name)
            .findViewById<View>(R.id.radio_button_payment_method).performClick()
        chooser.enabled(R.id.btn_pay).performClick()
        val confirm = open<ShopPaymentConfirmActivity>(started(chooser))
        // Rp 80.000 is the rice's Rp 65.000 plus Rp 15.000 added at the shipping step (see
        // chooser).
        assertEquals("Rp 80.000", confirm.row(R.id.rv_content, "Total Pembayaran").findViewById<TextView>(R.id.tv_order_amount).text)
        // The history shows the payment as its confirmation does: the whole number, the time in WIB, the state in words
        val header = confirm.row(R.id.rv_content, "Menunggu Pembayaran", R.id.tv_order_status)
        // The header title reads "ID Pembayaran: <id>"; removing the prefix leaves the bare id,
        // which the history row must repeat.
        val id = header.findViewById<TextView>(R.id.tv_order_title).text.removePrefix("ID Pembayaran: ")
        val made = header.findViewById<TextView>(R.id.tv_order_amount).text.toString()
        val deadline = confirm.row(R.id.rv_content, "Batas Pembayaran").findViewById<TextView>(R.id.tv_order_subtitle).text.toString()
        // Both texts are parsed with one Indonesian-locale pattern, so month names written in
        // Indonesian parse. The pattern stops at minutes, so seconds cannot disturb the
        // difference.
        val shown = java.text.SimpleDateFormat("dd MMM yyyy HH:mm", java.util.Locale("id", "ID"))
        // 24 × 3,600,000 ms = 86,400,000 ms: the deadline must fall exactly one day after the
        // payment was made.
        assertEquals(24 * 3_600_000L, shown.parse(deadline)!!.time - shown.parse(made)!!.time)
        val number = confirm.row(R.id.rv_content, "Bayar lewat BCA Virtual Account").findViewById<TextView>(R.id.tv_order_amount).text
        val history = open<ShopPaymentListActivity>(ShopPaymentListActivity.newIntent(app))
        // A history row's title joins the method name with the account number the confirmation
        // showed.
        val payment = history.row(R.id.rv_payment, "BCA Virtual Account $number")
        assertEquals("$id · $made", payment.findViewById<TextView>(R.id.tv_order_subtitle).text)
        assertEquals("Menunggu Pembayaran", payment.findViewById<TextView>(R.id.tv_order_status).text)
    }

    /** The payment chooser of a cart with rice, after its shipping to the active address (Rp 80.000 with the delivery). */
    private fun chooser(): ShopPaymentChooserActivity {
        // The cart holds one rice product at Rp 65.000.
        val cart = cartWith("sembako" to "Beras Premium 5 kg")
        cart.enabled(R.id.tv_shop_action_checkout).performClick()
        val shipping = open<ShopCartConfirmActivity>(started(cart))
        // The shipping step must preselect the agent's active address without any choice made
        // here.
        assertEquals("Jl. Melati 5, Menteng", shipping.awaitText(R.id.tv_address))
        // Rp 80.000 against the rice's Rp 65.000 leaves Rp 15.000 for the delivery.
        assertEquals("Rp 80.000", shipping.awaitText(R.id.tv_total))
        shipping.enabled(R.id.btn_pay).performClick()
        return open(started(shipping))
    }

    @Test
    fun aProductWithAPictureIsSharedWithItsLink() {
        signIn("081234567890", "rahasia123")
        val water = product("minuman", "Air Mineral 600ml isi 24")
        // FileProvider keeps the folders of an earlier test's device in a static cache
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Waits until a click listener is attached, because a tap before that would do nothing.
        await { water.findViewById<View>(R.id.layout_share_container).takeIf { it.hasOnClickListeners() } }.performClick()
        val share = started(water)
        // The share is wrapped in a chooser; the real share intent travels in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The shared text must end with the product's link path.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/grosir/produk/201"))
    }

    @Test
    fun theActiveAddressIsEditedWithItsRecipientFilledIn() {
        signIn("081234567890", "rahasia123")
        val book = open<ShopAddressMultiActivity>(ShopAddressMultiActivity.createIntent(app))
        // This dialog takes a phone number; the number typed here must be refused with the
        // snackbar checked below.
        await { book.findViewById<View>(R.id.tv_customer_service) }.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_dialog_input).setText("081200000000")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_save).performClick()
        assertEquals("Nomor HP bukan milik agen lain", book.awaitText(R.id.snackbar_text))
        // The action icon is tapped only once it has a listener, then the dialog's edit button
        // leads to the recipient screen.
        await { book.findViewById<View>(R.id.iv_action).takeIf { it.hasOnClickListeners() } }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_edit).performClick()
        val recipient = open<ShopAddressRecipientActivity>(started(book))
        assertEquals("Budi Santoso", recipient.awaitText(R.id.et_receiver_name))
        recipient.findViewById<EditText>(R.id.et_receiver_name).setText("Budi Putra")
        recipient.enabled(R.id.btn_submit).performClick()
        // The screen finishes after saving; only then is its result code final.
        await { recipient.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(recipient).resultCode)
        // Reopening the address by its id reads the saved values back rather than the ones just
        // typed.
        val edited = open<ShopAddressRecipientActivity>(ShopAddressRecipientActivity.createIntent(app, "JKT-MENTENG"))
        assertEquals(listOf("Budi Putra", "Jl. Melati 5, Menteng", "Toko Budi"),
            listOf(R.id.et_receiver_name, R.id.tv_address, R.id.tv_address_note).map { edited.awaitText(it) })
    }

    @Test
    fun aNewShopperGivesTheAddressFieldByFieldAndItIsKeptWhole() {
        signIn("081298765432", "melati456")
        val onboarding = open<ShopOnboardingActivity>(ShopOnboardingActivity.createIntent(app, false))
        // The form is filled twice: first with an area the check below refuses, then with one that
        // is accepted.
        listOf("Cibubur", "Tebet").forEach { area ->
            onboarding.findViewById<View>(R.id.textViewShopOnboardingStartShopping).performClick()
            val request = started(onboarding)
            val form = open<ShopAddressFormActivity>(request)
            listOf("Siti Rahmawati", "081298765432", area, "Jl. Kenanga 12", if (area == "Cibubur") "Warung biru" else "").forEach { answer -> // the second time, each field shows its answer; the landmark may be left empty
                await { form.findViewById<EditText>(R.id.et_field_answer)?.takeIf { it.text.isEmpty() == (area == "Cibubur") } }.setText(answer)
                // No error snackbar may appear before any field is saved.
                assertNull(form.findViewById<View>(R.id.snackbar_text))
                form.findViewById<View>(R.id.btn_field_save).performClick()
            }
            await { form.isFinishing.takeIf { it } }
            // The form's result is handed back to onboarding by hand, since no launch really
            // happened.
            shadowOf(onboarding).receiveResult(request, shadowOf(form).resultCode, null)
            if (area == "Cibubur") assertEquals("Area ini belum dilayani", onboarding.awaitText(R.id.snackbar_text))
        }
        // Only after the accepted area does onboarding go on to the shop's main screen.
        assertEquals(ShopMainActivity::class.java.name, started(onboarding).component?.className)
        val address = open<ShopAddressRecipientActivity>(ShopAddressRecipientActivity.createIntent(app, "JKT-TEBET"))
        // The street and the area, given as separate fields, are stored joined as one address.
        assertEquals("Jl. Kenanga 12, Tebet", address.awaitText(R.id.tv_address))
    }

    @Test
    fun theSearchBoxAndAPromotionListTheirProducts() {
        signIn("081234567890", "rahasia123")
        val search = open<ShopProductsActivity>(ShopProductsActivity.createIntent(app))
        search.findViewById<EditText>(R.id.etSearchShopProducts).run {
            assertTrue(isShown)
            setText("minyak")
            // Sends the keyboard's search action, as pressing the search key would, without any
            // button.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        search.row(R.id.rv_shop_product_list, "Minyak Goreng 2 L")
        // A promotion lists its own products; launch takes its id and its title.
        val promo = open<ShopBannerProductActivity>(ShopBannerProductActivity.launch(app, "promo-sembako", "Promo Sembako Hemat"))
        promo.row(R.id.rv_shop, "Gula Pasir 1 kg")
    }

    /** Pays the cart of [chooser] by the balance after the PIN. */
    private fun payByBalance(chooser: ShopPaymentChooserActivity) {
        chooser.row(R.id.rv_payment_method, "Saldo - Saldo Ixrozo", R.id.text_view_payment_method_name)
            .findViewById<View>(R.id.radio_button_payment_method).performClick()
        chooser.enabled(R.id.btn_pay).performClick()
        val request = started(chooser)
        // The PIN screen comes from the intent the chooser started.
        val pin = open<PinVerificationActivity>(request)
        pin.findViewById<View>(R.id.inputPin).findViewById<EditText>(R.id.et_big_input).setText("123456")
        pin.findViewById<View>(R.id.btn_pin_submit).performClick()
        await { pin.isFinishing.takeIf { it } }
        // The PIN screen's result intent, not just its code, is handed back so the chooser can go
        // on with the payment.
        shadowOf(chooser).receiveResult(request, shadowOf(pin).resultCode, shadowOf(pin).resultIntent)
    }

    @Test
    fun payingByTheBalanceAsksThePinFirstAndTakesTheTotalFromTheBalanceThatMustCoverIt() {
        signIn("081234567890", "rahasia123")
        val agent = StubServer.user("081234567890")
        val chooser = chooser()
        payByBalance(chooser)
        assertEquals(ShopPaymentSuccessActivity::class.java.name, started(chooser).component?.className)
        // 1,250,000 − 80,000 = 1,170,000 must remain after one paid cart.
        assertEquals(1_250_000.0 - 80_000.0, OrderRoutes.balance(agent), 0.0)
        // 1,170,000 − 1,100,000 = 70,000, which is below the next cart's Rp 80.000.
        OrderRoutes.move(agent, -1_100_000.0, "Pembayaran lain", "TRX-LAIN") // Rp 70.000 left
        val short = chooser()
        payByBalance(short)
        assertEquals("Saldo tidak cukup", short.awaitText(R.id.snackbar_text))
        // A refused payment starts no success screen, or any other.
        assertNull(shadowOf(short).nextStartedActivity)
    }
}
