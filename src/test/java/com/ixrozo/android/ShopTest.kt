package com.ixrozo.android

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.pin.activity.PinVerificationActivity
import com.ixrozo.android.shop.activity.ShopBannerProductActivity
import com.ixrozo.android.shop.activity.ShopCartActivity
import com.ixrozo.android.shop.activity.ShopCartConfirmActivity
import com.ixrozo.android.shop.activity.ShopPaymentChooserActivity
import com.ixrozo.android.shop.activity.ShopPaymentConfirmActivity
import com.ixrozo.android.shop.activity.ShopPaymentSuccessActivity
import com.ixrozo.android.shop.activity.ShopProductDetailActivity
import com.ixrozo.android.shop.activity.ShopProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The wholesale shop, against the server stand-in (stubs/server/seed-shop.json). */
class ShopTest : ServerTest() {

    /** The row of the list [list] whose [textId] says [text], once it is shown. */
    private fun Activity.row(list: Int, text: String, textId: Int = R.id.tv_order_title): View = await {
        findViewById<RecyclerView>(list)?.children?.find { it.findViewById<TextView>(textId)?.text == text }
    }

    private fun Activity.enabled(id: Int): View = await { findViewById<View>(id)?.takeIf { it.isEnabled && it.isShown } }

    /** The product [name] of the category [category], opened from its list. */
    private fun product(category: String, name: String): ShopProductDetailActivity {
        val list = open<ShopProductsActivity>(ShopProductsActivity.createIntent(app, category, category))
        list.row(R.id.rv_shop_product_list, name).performClick()
        return open(started(list))
    }

    private fun cartWith(vararg products: Pair<String, String>): ShopCartActivity {
        products.forEach { (category, name) ->
            product(category, name).run {
                await { findViewById<TextView>(R.id.btn_buy).text.takeIf { it == getString(R.string.label_shop_checkout) } }
                enabled(R.id.btn_cart).performClick()
                assertEquals(getString(R.string.label_shop_add_to_cart_success), awaitText(R.id.snackbar_text))
            }
        }
        return open(ShopCartActivity.createIntent(app))
    }

    @Test
    fun aProductOfACategoryGoesIntoTheCart() {
        signIn("081234567890", "rahasia123")
        val cart = cartWith("sembako" to "Beras Premium 5 kg")
        cart.row(R.id.rv_result, "Beras Premium 5 kg", R.id.tv_cart_title)
        assertEquals("Rp 65.000", cart.awaitText(R.id.tv_shop_cart_checkout_price))
    }

    @Test
    fun anOutOfStockProductCannotBeBoughtAndACartBelowTheMinimumCannotGoOn() {
        signIn("081234567890", "rahasia123")
        val sugar = product("sembako", "Gula Pasir 1 kg")
        assertEquals("STOK HABIS", await { sugar.findViewById<TextView>(R.id.btn_buy).text.toString().ifEmpty { null } })
        assertFalse(sugar.findViewById<View>(R.id.btn_cart).isEnabled)
        val cart = cartWith("sembako" to "Minyak Goreng 2 L")
        assertEquals("Minimal belanja Rp 50.000", cart.awaitText(R.id.tv_shop_cart_checkout_minimum_order))
        assertFalse(cart.findViewById<View>(R.id.tv_shop_action_checkout).isEnabled)
    }

    @Test
    fun theCartIsShippedToTheActiveAddressAndPaidByVirtualAccount() {
        signIn("081234567890", "rahasia123")
        val chooser = chooser()
        chooser.row(R.id.rv_payment_method, "Virtual Account - BCA Virtual Account", R.id.text_view_payment_method_name)
            .findViewById<View>(R.id.radio_button_payment_method).performClick()
        chooser.enabled(R.id.btn_pay).performClick()
        val confirm = open<ShopPaymentConfirmActivity>(started(chooser))
        assertEquals("Rp 80.000", confirm.row(R.id.rv_content, "Total Pembayaran").findViewById<TextView>(R.id.tv_order_amount).text)
    }

    /** The payment chooser of a cart with rice, after its shipping to the active address (Rp 80.000 with the delivery). */
    private fun chooser(): ShopPaymentChooserActivity {
        val cart = cartWith("sembako" to "Beras Premium 5 kg")
        cart.enabled(R.id.tv_shop_action_checkout).performClick()
        val shipping = open<ShopCartConfirmActivity>(started(cart))
        assertEquals("Jl. Melati 5, Menteng", shipping.awaitText(R.id.tv_address))
        assertEquals("Rp 80.000", shipping.awaitText(R.id.tv_total))
        shipping.enabled(R.id.btn_pay).performClick()
        return open(started(shipping))
    }

    @Test
    fun theSearchBoxAndAPromotionListTheirProducts() {
        signIn("081234567890", "rahasia123")
        val search = open<ShopProductsActivity>(ShopProductsActivity.createIntent(app))
        search.findViewById<EditText>(R.id.etSearchShopProducts).run {
            assertTrue(isShown)
            setText("minyak")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        search.row(R.id.rv_shop_product_list, "Minyak Goreng 2 L")
        val promo = open<ShopBannerProductActivity>(ShopBannerProductActivity.launch(app, "promo-sembako", "Promo Sembako Hemat"))
        promo.row(R.id.rv_shop, "Gula Pasir 1 kg")
    }

    @Test
    fun payingByTheBalanceAsksThePinFirst() {
        signIn("081234567890", "rahasia123")
        val chooser = chooser()
        chooser.row(R.id.rv_payment_method, "Saldo - Saldo Ixrozo", R.id.text_view_payment_method_name)
            .findViewById<View>(R.id.radio_button_payment_method).performClick()
        chooser.enabled(R.id.btn_pay).performClick()
        val request = started(chooser)
        val pin = open<PinVerificationActivity>(request)
        pin.findViewById<View>(R.id.inputPin).findViewById<EditText>(R.id.et_big_input).setText("123456")
        pin.findViewById<View>(R.id.btn_pin_submit).performClick()
        await { pin.isFinishing.takeIf { it } }
        shadowOf(chooser).receiveResult(request, shadowOf(pin).resultCode, shadowOf(pin).resultIntent)
        assertEquals(ShopPaymentSuccessActivity::class.java.name, started(chooser).component?.className)
    }
}
