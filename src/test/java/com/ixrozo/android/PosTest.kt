/*
 * Exercises the point of sale under Robolectric: the home menu and POS hub, selling from the
 * cashier, cart limits, barcode scans, PPOB selling prices, catalogue items, stock and unit
 * conversion, receipt printing and the restock list. Tests sign in as the seller, open screens by
 * intent or by following what the previous screen started, and drive them by tapping views or
 * dialogs. Some setup goes straight through PosApi taken from Koin, with blockingFirst waiting for
 * each call. Stock changes persist across screens, so stockOf opens a fresh stock screen to read
 * the latest total.
 */
package com.ixrozo.android

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.pos.cart.fragment.POSCartActivity
import com.ixrozo.android.pos.cashier.activity.CashierPPOBRecordOperatorActivity
import com.ixrozo.android.pos.form.activity.POSFormItemActivity
import com.ixrozo.android.pos.main.activity.POSBarcodeActivity
import com.ixrozo.android.pos.main.activity.POSCashierActivity
import com.ixrozo.android.pos.main.activity.POSMainActivity
import com.ixrozo.android.pos.organize.activity.POSConvertConfirmActivity
import com.ixrozo.android.pos.organize.activity.POSConvertUnitActivity
import com.ixrozo.android.pos.organize.activity.POSOrganizeActivity
import com.ixrozo.android.pos.organize.activity.POSOrganizeAddStockActivity
import com.ixrozo.android.pos.organize.activity.POSOrganizeStockActivity
import com.ixrozo.android.pos.print.activity.POSPrintDeviceActivity
import com.ixrozo.android.pos.print.activity.POSPrintPreviewActivity
import com.ixrozo.android.pos.product.activity.POSOperatorPricePPOBActivity
import com.ixrozo.android.pos.stock.POSOutOfStockActivity
import com.ixrozo.android.pos.success.POSCartSuccessActivity
import com.ixrozo.data.pos.PosApi
import com.journeyapps.barcodescanner.BarcodeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import shared.common.app.pos.data.entity.PosItemEntity

/** The point of sale, against the server stand-in. */
class PosTest : ServerTest() {

    /**
     * Taps the child view with this id.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** The rows of the list [id] once it has some, as the texts of their [textId]. */
    private fun Activity.rows(id: Int, textId: Int = R.id.tv_item_name): List<TextView> =
        await { findViewById<RecyclerView>(id).children.mapNotNull { it.findViewById<TextView>(textId) }.toList().ifEmpty { null } }

    /**
     * Waits for the row whose text matches, then returns its parent, the row itself, so it can be
     * tapped or searched.
     */
    private fun Activity.row(id: Int, text: String) = await { rows(id).find { it.text == text } }.let { it.parent as View }

    /**
     * Only a dialog that is still showing counts, so a dismissed earlier dialog is not returned.
     */
    private fun dialog(): Dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

    /**
     * Signs in as the seller account.
     */
    private fun seller() = signIn("081234567890", "rahasia123")

    /**
     * Opens a new stock screen for the product each time, so the total reflects every change made
     * so far.
     */
    private fun stockOf(productId: Int): String =
        open<POSOrganizeStockActivity>(POSOrganizeStockActivity.createIntent(app, productId)).awaitText(R.id.tv_total_stock)

    @Test
    fun homeMenuOpensPosHubAndItsScreens() {
        seller()
        // The POS menu entry on home opens the POS hub.
        val home = open<HomeActivity>(HomeActivity.createIntent(app))
        await { home.findViewById<View>(R.id.menu_pos) }.performClick()
        val hub = open<POSMainActivity>(started(home))
        assertEquals(app.getString(R.string.title_pos_main), await { hub.findViewById<Toolbar>(R.id.toolbar) }.title)
        val menu = hub.findViewById<LinearLayout>(R.id.ll_pos_menu).children.map { it as TextView }.toList()
        // The menu entries are plain TextViews, found here by their label.
        menu.first { it.text == app.getString(R.string.menu_pos_organize) }.performClick()
        assertEquals(POSOrganizeActivity::class.java.name, started(hub).component?.className)
    }

    @Test
    fun sellingFromTheCatalogueTakesItOutOfStock() {
        seller()
        // The activity controller is kept so that its lifecycle can be driven again further down.
        val screen = Robolectric.buildActivity(POSCashierActivity::class.java, Intent(app, POSCashierActivity::class.java)).setup()
        val cashier = screen.get()
        cashier.row(R.id.rv_items, "Gula Pasir 1kg").performClick()
        // One bag of sugar at 15.000 puts 1 on the cart badge.
        assertEquals("Rp 15.000" to "1", cashier.awaitText(R.id.tvTotal) to cashier.awaitText(R.id.cartBadge))
        cashier.window.decorView.tap(R.id.btnSeeCart)
        val cart = open<POSCartActivity>(started(cashier))
        assertEquals("Rp 15.000", cart.awaitText(R.id.totalPriceText))
        // Checkout starts the success screen with the amount paid.
        cart.window.decorView.tap(R.id.checkoutButton)
        val success = started(cart)
        assertEquals(POSCartSuccessActivity::class.java.name to 15000.0, success.component?.className to success.getDoubleExtra("AMOUNT", 0.0))
        // A stock of 3 less the one sold leaves 2.
        assertEquals("Total Stok : 2 Pcs", stockOf(2))
        screen.pause().stop().restart().start().resume() // "TRANSAKSI BARU": the cashier again, with the stock after the sale
        // The reshown row must report the new stock of 2.
        await { cashier.row(R.id.rv_items, "Gula Pasir 1kg").findViewById<TextView>(R.id.tv_item_stock).text.toString().takeIf { it == "Stok: 2 Pcs" } }
    }

    @Test
    fun cartKeepsWithinStockAndEmptiesOnDeleteAll() {
        seller()
        val cashier = open<POSCashierActivity>(Intent(app, POSCashierActivity::class.java))
        val gula = cashier.row(R.id.rv_items, "Gula Pasir 1kg")
        repeat(4) { gula.performClick() } // 3 in stock: the fourth is refused
        assertEquals("3", cashier.awaitText(R.id.cartBadge))
        val cart = open<POSCartActivity>(POSCartActivity.createIntent(app))
        // The name's grandparent is the cart row; increasing it beyond the 3 in stock shows the
        // empty-stock snackbar.
        cart.rows(R.id.recyclerView, R.id.tv_cart_name).first().let { (it.parent.parent as View).tap(R.id.tv_cart_increase) }
        assertEquals(app.getString(R.string.label_error_empty_stock), cart.awaitText(R.id.snackbar_text))
        // Clearing is reached either by a view or by a menu item, whichever the screen has;
        // button1 confirms the dialog.
        cart.findViewById<TextView>(R.id.tv_customer_service)?.performClick()
            ?: shadowOf(cart).clickMenuItem(R.id.action_costumer_service)
        dialog().findViewById<View>(android.R.id.button1).performClick()
        // The cart ends empty.
        assertEquals(app.getString(R.string.empty_pos_cart_title), cart.awaitText(R.id.tv_state_empty_title))
    }

    @Test
    fun scannedBarcodeOpensItsItemOrSaysWhyNot() {
        seller()
        // Camera permission is granted so the scanner screen opens without asking.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) } // the beep
        // Each scan opens a new scanner screen and feeds it a decoded EAN-13 result directly.
        fun scan(code: String): POSBarcodeActivity = open<POSBarcodeActivity>(POSBarcodeActivity.createIntent(app, true)).apply {
            barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.EAN_13), null))
        }
        val known = scan("8990001000011") // in the product list, not yet in the catalogue
        // A known product opens the item form, carrying the product as POS_ITEM_ENTITY.
        val form = started(known)
        assertEquals("Teh Botol 350ml", form.getParcelableExtra<PosItemEntity>("POS_ITEM_ENTITY")?.name)
        assertEquals(LottieActivity::class.java.name, started(scan("8990001000042")).component?.className) // already in the catalogue
        // An unknown code raises a dialog instead of starting a screen.
        scan("1234567890128")
        assertTrue(dialog().isShowing) // unknown: offered as a new item
    }

    @Test
    fun ppobSellingPriceIsKeptButNotBelowCost() {
        seller()
        // The Telkomsel pulsa list for operator TSEL.
        val prices = open<POSOperatorPricePPOBActivity>(POSOperatorPricePPOBActivity.createIntent(app, "Pulsa", "TSEL", "Telkomsel"))
        // First 5000, which is below cost and refused with a toast, then 6000, which is kept.
        for (price in listOf("5000", "6000")) {
            prices.row(R.id.rv_pos_product, "Telkomsel 5.000").performClick()
            // The form is started for a result; the request holds its intent so that the form's
            // result can be passed back.
            val request = await { shadowOf(prices).nextStartedActivityForResult }
            val form = open<CashierPPOBRecordOperatorActivity>(request.intent)
            // The price field is overwritten only after the form has filled it.
            await { form.findViewById<EditText>(R.id.et_price).takeIf { it.text.isNotEmpty() } }.setText(price)
            // The save action is the first Button among cl_main's children.
            form.findViewById<ViewGroup>(R.id.cl_main).children.first { it is Button }.performClick()
            shadowOf(prices).receiveResult(request.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
            if (price == "5000") assertEquals("Harga jual tidak boleh di bawah harga modal", await { ShadowToast.getTextOfLatestToast() })
        }
        // The wait continues while the first price still reads Rp 5.500, then expects the kept
        // 6.000.
        assertEquals("Rp 6.000", await { prices.rows(R.id.rv_pos_product, R.id.tv_item_price).first().text.toString().takeIf { it != "Rp 5.500" } })
    }

    @Test
    fun newCatalogueItemIsListedAndCanBeDeleted() {
        seller()
        // The form saves over two pages: the first holds the name and both prices, and the second
        // the stock.
        val form = open<POSFormItemActivity>(POSFormItemActivity.createIntent(app, PosItemEntity(), isCatalog = true, isNew = true))
        form.findViewById<EditText>(R.id.nameEditText).setText("Kopi Sachet")
        form.findViewById<EditText>(R.id.priceBaseEditText).setText("1000")
        form.findViewById<EditText>(R.id.priceEditText).setText("1500")
        form.window.decorView.tap(R.id.btnNext)
        form.findViewById<EditText>(R.id.etStock).setText("10")
        form.window.decorView.tap(R.id.btnNext)
        await { form.isFinishing.takeIf { it } }
        val organize = open<POSOrganizeActivity>(POSOrganizeActivity.createIntent(app))
        // The lowercase query still finds "Kopi Sachet".
        organize.findViewById<EditText>(R.id.et_search).setText("kopi")
        organize.row(R.id.rv, "Kopi Sachet").performClick()
        // The item dialog's delete action, then button1 to confirm it, leaves the search empty.
        dialog().findViewById<View>(R.id.tv_delete).performClick()
        dialog().findViewById<View>(android.R.id.button1).performClick()
        assertEquals(app.getString(R.string.empty_pos_search_item_title), organize.awaitText(R.id.tv_state_empty_title))
    }

    @Test
    fun editedItemKeepsTheCostPriceThatWasNotRetyped() {
        seller()
        // Two rounds: the second checks that the cost price of 13000 survived the first edit, in
        // which only the sell price was typed.
        for (round in 1..2) {
            val organize = open<POSOrganizeActivity>(POSOrganizeActivity.createIntent(app))
            organize.row(R.id.rv, "Gula Pasir 1kg").performClick()
            dialog().findViewById<View>(R.id.tv_edit).performClick()
            val form = open<POSFormItemActivity>(started(organize))
            // Only digits are compared, so any formatting in the field is ignored.
            assertEquals("13000", form.findViewById<EditText>(R.id.priceBaseEditText).text.toString().filter { it.isDigit() })
            form.findViewById<EditText>(R.id.priceEditText).setText("16000")
            form.window.decorView.tap(R.id.btnNext)
            await { form.isFinishing.takeIf { it } }
        }
    }

    @Test
    fun itemInTheCartCannotBeOrganized() {
        seller()
        // Putting sugar in the cart blocks organizing it and shows the items-in-cart snackbar.
        open<POSCashierActivity>(Intent(app, POSCashierActivity::class.java)).row(R.id.rv_items, "Gula Pasir 1kg").performClick()
        val organize = open<POSOrganizeActivity>(POSOrganizeActivity.createIntent(app))
        organize.row(R.id.rv, "Gula Pasir 1kg").performClick()
        assertEquals(app.getString(R.string.label_error_items_in_cart), organize.awaitText(R.id.snackbar_text))
    }

    @Test
    fun stockIsAddedAndMinimumSet() {
        seller()
        // Product 2, the sugar, starts with 3 in stock.
        val stock = open<POSOrganizeStockActivity>(POSOrganizeStockActivity.createIntent(app, 2))
        assertEquals("Total Stok : 3 Pcs", stock.awaitText(R.id.tv_total_stock))
        stock.window.decorView.tap(R.id.tv_add_stock)
        val add = open<POSOrganizeAddStockActivity>(started(stock))
        add.findViewById<EditText>(R.id.et_price).setText("13000")
        add.findViewById<EditText>(R.id.et_stock).setText("5")
        // Adding 5 makes 3 + 5 = 8, read back through a fresh stock screen.
        add.window.decorView.tap(R.id.btn_add)
        await { add.isFinishing.takeIf { it } }
        assertEquals("Total Stok : 8 Pcs", stockOf(2))
        // The minimum stock is set through a dialog, and the wait lasts until the label ends with
        // the new 4.
        stock.window.decorView.tap(R.id.tv_min_stock_action)
        dialog().findViewById<EditText>(R.id.et_dialog_input).setText("4")
        dialog().findViewById<View>(R.id.btn_dialog_save).performClick()
        assertEquals("Minimum Stok : 4", await { stock.findViewById<TextView>(R.id.tv_min_stock).text.toString().takeIf { it.endsWith("4") } })
    }

    @Test
    fun stockBoughtInTheShopConvertsToItsSmallerUnit() {
        seller()
        // Product 1 is stocked in Dus; its first stock row opens a dialog that leads to the
        // conversion.
        val stock = open<POSOrganizeStockActivity>(POSOrganizeStockActivity.createIntent(app, 1))
        stock.rows(R.id.rv_stock).first().let { it.parent as View }.performClick()
        dialog().findViewById<View>(R.id.tv_organize_stock).performClick()
        val unit = open<POSConvertUnitActivity>(started(stock))
        // Converting one Dus yields 40 of the smaller unit.
        assertEquals("40", unit.awaitText(R.id.tv_target_quantity))
        unit.findViewById<EditText>(R.id.et_sell_price).setText("3500")
        unit.window.decorView.tap(R.id.tv_next)
        val confirm = open<POSConvertConfirmActivity>(started(unit))
        confirm.findViewById<EditText>(R.id.etQuantity).setText("1")
        confirm.window.decorView.tap(R.id.btnConvert)
        await { confirm.isFinishing.takeIf { it } }
        // Converting 1 leaves 4 Dus, and the Bungkus item gains the 40 pieces.
        assertEquals("Total Stok : 4 Dus", stockOf(1))
        val organize = open<POSOrganizeActivity>(POSOrganizeActivity.createIntent(app))
        organize.rows(R.id.rv) // the first page, before searching
        organize.findViewById<EditText>(R.id.et_search).setText("Bungkus")
        assertEquals("Stok: 40 Bungkus", (organize.row(R.id.rv, "Mi Goreng Dus (Bungkus)")).findViewById<TextView>(R.id.tv_item_stock).text)
    }

    @Test
    fun receiptPrintsOnPairedPrinter() {
        seller()
        // The order is created straight through PosApi, with two of the 15.000 sugar making the
        // 30.000 that the success screen and receipt show.
        val api = GlobalContext.get().get<PosApi>()
        val order = api.createOrder(PosApi.OrderRequest(listOf(PosApi.OrderLine(2, "Gula Pasir 1kg", 15000.0, 13000.0, 2)))).blockingFirst()
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter())
        bluetooth.setEnabled(true)
        val printer: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        bluetooth.setBondedDevices(setOf(printer))
        val success = open<POSCartSuccessActivity>(POSCartSuccessActivity.createIntent(app, order.id, 30000.0))
        // The third child of ll_container holds the share actions, and its second child prints by
        // Bluetooth.
        val menu = success.findViewById<ViewGroup>(R.id.ll_container).getChildAt(2) as ViewGroup
        menu.getChildAt(1).performClick() // print by Bluetooth
        val devices = open<POSPrintDeviceActivity>(started(success))
        await { devices.findViewById<RecyclerView>(R.id.rv_paired_devices).getChildAt(0) as? TextView }.performClick()
        // The device screen also offers adding a printer connection.
        assertEquals(app.getString(R.string.label_add_printer_connection), devices.label(R.id.btn_add_connection))
        val preview = open<POSPrintPreviewActivity>(started(devices))
        // Unlike the order receipt, this receipt puts no space between Rp and the amount.
        assertTrue(Regex("TOTAL +Rp30.000").containsMatchIn(preview.awaitText(R.id.tv_invoice)))
        preview.window.decorView.tap(R.id.btn_print)
        await { preview.isFinishing.takeIf { it } }
    }

    @Test
    fun restockListsRunOutItemsBeyondTheCataloguesFirstPage() {
        seller()
        val api = GlobalContext.get().get<PosApi>()
        (1..8).forEach { api.createItem(PosApi.ItemRequest("Barang $it", 2000.0, 1000.0, "", 5, 1, 1)).blockingFirst() }
        api.createItem(PosApi.ItemRequest("Kopi Sachet", 1500.0, 1000.0, "", 0, 2, 1)).blockingFirst() // the 12th item: on the second page
        val restock = open<POSOutOfStockActivity>(POSOutOfStockActivity.createIntent(app))
        // Only the two items at zero are listed, including the one that lies beyond the
        // catalogue's first page.
        assertEquals(listOf("Air Mineral 600ml", "Kopi Sachet"), restock.rows(R.id.rv_stock, R.id.tv_row_title).map { it.text.toString() })
    }
}
