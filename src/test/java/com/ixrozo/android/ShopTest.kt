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
import com.ixrozo.android.shop.activity.ShopProductDetailActivity
import com.ixrozo.android.shop.activity.ShopProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The wholesale shop, against the server stand-in (stubs/server/seed-shop.json). */
class ShopTest : ServerTest() {

    /** The row of the list [list] whose [textId] says [text], once it is shown. */
    private fun Activity.row(list: Int, text: String, textId: Int = R.id.tv_order_title): View = await {
        findViewById<RecyclerView>(list)?.children?.find { it.findViewById<TextView>(textId)?.text == text }
    }

    /** The product [name] of the category [category], opened from its list. */
    private fun product(category: String, name: String): ShopProductDetailActivity {
        val list = open<ShopProductsActivity>(ShopProductsActivity.createIntent(app, category, category))
        list.row(R.id.rv_shop_product_list, name).performClick()
        return open(started(list))
    }

    private fun cartWith(vararg products: Pair<String, String>): ShopCartActivity {
        products.forEach { (category, name) ->
            product(category, name).run {
                await { findViewById<TextView>(R.id.btn_buy).text.takeIf { it == "BELI" } } // the product is shown: its buttons act
                findViewById<View>(R.id.btn_cart).performClick()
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

}
