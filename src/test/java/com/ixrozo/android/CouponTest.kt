/*
 * Drives the coupon and pay-later screens end to end through Robolectric, signing in as one agent
 * and checking both what the screens show and what the stub server ends up holding. Most tests
 * open a screen, tap views, catch the intent that screen started with `started`, and open the next
 * screen from that intent. The private helpers find rows by their title view, walk the whole view
 * tree for snackbars, and pass a finished activity's result back to the activity that started it.
 * `chooserWithPicker` must run before `result` is handed `pickerRequest`, because it is the only
 * place that field is set.
 */
package com.ixrozo.android

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.coupon.activity.BuyCouponDetailActivity
import com.ixrozo.android.coupon.activity.CouponBundleActivity
import com.ixrozo.android.coupon.activity.CouponInputActivity
import com.ixrozo.android.coupon.activity.MyCouponDetailActivity
import com.ixrozo.android.coupon.activity.UseCouponDetailActivity
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import com.ixrozo.android.paylater.PayLaterQRActivity
import com.ixrozo.android.paylater.repayment.activity.PayLaterRepaymentActivity
import com.ixrozo.android.paylater.repayment.activity.PayLaterRepaymentInquiryActivity
import com.ixrozo.android.paylater.withdrawal.activity.PayLaterWithdrawalActivity
import com.ixrozo.android.paylater.withdrawal.activity.PayLaterWithdrawalInquiryActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.server.PayLaterRoutes
import com.ixrozo.android.transaction.coupon.activity.CouponActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.CouponRoutes
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** Coupons (picking one for an order, entering a code, bundles bought and held) and pay later, against the server stand-in. */
class CouponTest : ServerTest() {

    /**
     * Every test signs in with this number, and the same number is used to look up the agent's
     * orders and held coupons on the stub server.
     */
    private val phone = "081234567890"
    private val unpaid = "ORD-20201104-0003"

    /**
     * Reads the order straight from the stub server's store; `first` throws if the agent has no
     * order with this id.
     */
    private fun order(id: String) = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == id }

    /** The payment chooser of the unpaid order with the virtual account (fee 2.500) chosen, and its coupon picker opened. */
    private lateinit var pickerRequest: android.content.Intent

    /**
     * Signs in, opens the unpaid order's payment chooser, picks a payment option, taps the coupon
     * button and opens the picker from the intent it started. It also stores that intent in
     * `pickerRequest` so a later `result` call can hand the picker's answer back to the chooser.
     */
    private fun chooserWithPicker(): Pair<OrderPaymentChooserActivity, CouponActivity> {
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        // The block yields null until the third payment group has laid out its first option row,
        // and the cast fails quietly while the row is still something else.
        await {
            (chooser.findViewById<LinearLayout>(R.id.ll_payment_groups)?.getChildAt(2) as? LinearLayout)
                ?.findViewById<RecyclerView>(R.id.recycler_view_expandable_option)?.getChildAt(0) as? PaymentChooserLayoutCustomView
        }.radioButton.performClick()
        // The coupon button must still read "Pakai Kupon", which means no coupon is applied yet,
        // before it is tapped.
        chooser.findViewById<TextView>(R.id.tv_coupon).also { assertEquals("Pakai Kupon", it.text.toString()) }.performClick()
        pickerRequest = started(chooser)
        return chooser to open(pickerRequest)
    }

    /**
     * `takeIf` turns an empty coupon list into null, so an empty list is never taken as the
     * answer. The titles are read only once rows exist.
     */
    private fun Activity.coupons(): List<String> = await {
        findViewById<LinearLayout>(R.id.ll_coupons)?.children?.toList()?.takeIf { it.isNotEmpty() }
    }.map { it.findViewById<TextView>(R.id.tv_row_title).text.toString() }

    /** Hands [from]'s result back to [to], which started it with [request]. */
    private fun result(to: Activity, request: android.content.Intent, from: Activity) {
        // Waits for `from` to finish, so that its result code and result intent have been set
        // before they are copied.
        await { from.isFinishing.takeIf { it } }
        // Robolectric delivers the result to `to` as if `from` had returned normally for
        // `request`.
        shadowOf(to).receiveResult(request, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    @Test
    fun couponPickedForAnOrderTakesItsDiscountOffAndIsUsedUpByThePayment() {
        val (chooser, picker) = chooserWithPicker()
        assertEquals("Rp 104.000", chooser.awaitText(R.id.tv_order_payment_total))
        assertEquals(listOf("Potongan Rp 25.000", "Potongan Rp 5.000"), picker.coupons())
        // Taps the first row, the Rp 25.000 coupon listed above.
        picker.findViewById<LinearLayout>(R.id.ll_coupons).getChildAt(0).performClick()
        val useRequest = started(picker)
        val use = open<UseCouponDetailActivity>(useRequest)
        assertEquals("2 kupon", use.awaitText(R.id.tvCouponQuota))
        assertFalse(use.findViewById<View>(R.id.buttonBuy).isShown) // only where a coupon is bought
        use.findViewById<TextView>(R.id.tvUseCoupon).performClick()
        // The order matters: the picker gets the detail screen's answer first, and only then is
        // its own finish handed on to the chooser.
        result(picker, useRequest, use)
        result(chooser, pickerRequest, picker)
        // 104.000 minus the 25.000 coupon gives 79.000.
        assertEquals("Rp 79.000", chooser.awaitText(R.id.tv_order_payment_total))
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        // Waits for the stub server to move the order to "waiting", which means the payment
        // request has arrived.
        await { order(unpaid).status.takeIf { it == "waiting" } }
        assertEquals(79000.0, order(unpaid).total, 0.0)
        assertEquals(1, CouponRoutes.held(StubServer.user(phone)).first { it.code == "KUPON25" }.quantity)
    }

    @Test
    fun aCouponCodeThatNoLongerHoldsIsRefusedUnderTheFieldAndAValidOneIsTaken() {
        val (_, picker) = chooserWithPicker()
        // A Rp 10.000 coupon is not among the offered ones.
        assertEquals(false, "Potongan Rp 10.000" in picker.coupons())
        picker.findViewById<TextView>(R.id.tv_coupon_input).performClick()
        val input = open<CouponInputActivity>(started(picker))
        input.findViewById<EditText>(R.id.et_big_input).setText("LAMA10")
        input.findViewById<android.view.View>(R.id.btn_use).performClick()
        // A refused code keeps the input screen open and shows the message in the error view under
        // the field.
        assertEquals("Kupon tidak berlaku untuk pesanan ini", input.awaitText(R.id.tv_big_input_error))
        input.findViewById<EditText>(R.id.et_big_input).setText("KUPON5")
        input.findViewById<android.view.View>(R.id.btn_use).performClick()
        // An accepted code closes the screen and returns RESULT_OK with the discount as a Double
        // under "DISCOUNT" and the code under "PROMO_CODE".
        await { input.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(input).resultCode)
        assertEquals(5000.0, shadowOf(input).resultIntent.getDoubleExtra("DISCOUNT", 0.0), 0.0)
        assertEquals("KUPON5", shadowOf(input).resultIntent.getStringExtra("PROMO_CODE"))
    }

    /**
     * Walks the window's view tree one level at a time: each step replaces a level with all
     * children of its view groups. The step returns null once a level has no children, which ends
     * the sequence, and `flatten` then yields every view of every level.
     */
    private fun Activity.views(): Sequence<android.view.View> =
        generateSequence(listOf(window.decorView)) { level -> level.flatMap { (it as? android.view.ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null } }.flatten()

    /** The row of any list of the coupon screens with [title] (and [caption]), once it shows. */
    private fun Activity.row(title: String, caption: String? = null): android.view.View = await {
        // Matches a `tv_row_title` with the exact text. When a caption is given, it also checks
        // the `tv_row_caption` beside it under the same parent, and returns that parent row.
        views().firstOrNull { it.id == R.id.tv_row_title && (it as TextView).text == title && (caption == null || (it.parent as android.view.View).findViewById<TextView>(R.id.tv_row_caption).text == caption) }
            ?.parent as? android.view.View
    }

    /**
     * Looks through all views, not just the content view, because a snackbar's text view is added
     * outside the layout's own lists.
     */
    private fun Activity.awaitSnackbar(text: String) = await { views().any { it.id == R.id.snackbar_text && (it as TextView).text.toString() == text }.takeIf { it } }

    @Test
    fun aBundleBoughtAndPaidFromTheBalanceBecomesTheAgentsCoupons() {
        signIn(phone, "rahasia123")
        val catalogue = open<CouponBundleActivity>(CouponBundleActivity.createIntent(app))
        catalogue.row("Paket Kupon Hemat").performClick()
        val detail = open<BuyCouponDetailActivity>(started(catalogue))
        // The bundle costs 20.000 but is worth Rp 25.000.
        assertEquals("20.000", detail.awaitText(R.id.textCouponPrice))
        assertEquals("Nilai kupon Rp 25.000", detail.awaitText(R.id.textPriceInfo))
        detail.findViewById<TextView>(R.id.buttonBuy).performClick()
        val chooser = open<OrderPaymentChooserActivity>(started(detail))
        payFromBalance(chooser)
        // Tab 1 of the bundle screen lists the coupons the agent holds.
        val mine = open<CouponBundleActivity>(CouponBundleActivity.createIntent(app, tabIndex = 1))
        mine.row("Kupon Hemat Rp 5.000", "5 kupon").performClick()
        val coupon = open<MyCouponDetailActivity>(started(mine))
        assertEquals("Rp 5.000", coupon.awaitText(R.id.tv_coupon_value))
        // The buy button is hidden on a coupon the agent already holds.
        assertFalse(coupon.findViewById<View>(R.id.buttonBuy).isShown)
    }

    @Test
    fun aBundleThatIsNotForSaleShowsTheErrorWithRetry() {
        signIn(phone, "rahasia123")
        // A bundle id that, by the test's name, is not for sale; the screen must end up on its
        // error state with a retry button.
        val detail = open<BuyCouponDetailActivity>(BuyCouponDetailActivity.createIntent(app, "couponbundle", "coupon", "ixrozo_coupon", "TIDAK-ADA"))
        await { detail.findViewById<TextView>(R.id.btn_state_retry)?.takeIf { it.isShown } }
    }

    /** The provider [name] of the pay-later screen [screen], tapped, and its number typed and checked. */
    private fun Activity.provider(name: String, number: String) {
        // Tapping the provider row brings up the number field.
        row(name).performClick()
        await { findViewById<EditText>(R.id.et_paylater_number) }.setText(number)
        // Waits until the check button has a click listener, because tapping it earlier would do
        // nothing.
        await { findViewById<android.view.View>(R.id.btn_paylater_check)?.takeIf { it.hasOnClickListeners() } }.performClick()
    }

    @Test
    fun aWithdrawalFoundByItsTokenIsPaidOutOnce() {
        signIn(phone, "rahasia123")
        val withdrawal = open<PayLaterWithdrawalActivity>(PayLaterWithdrawalActivity.newIntent(app, "paylater_withdrawal"))
        withdrawal.provider("KrediKita", "TK000000")
        // An unknown token keeps the agent on this screen with a snackbar.
        withdrawal.awaitSnackbar("Token penarikan tidak ditemukan")
        withdrawal.findViewById<EditText>(R.id.et_paylater_number).setText("TK482913")
        // The provider stays selected, so only the number is changed before checking again.
        withdrawal.findViewById<android.view.View>(R.id.btn_paylater_check).performClick()
        val inquiry = open<PayLaterWithdrawalInquiryActivity>(started(withdrawal))
        assertEquals(true, inquiry.awaitText(R.id.tv_paylater_detail).contains("Rina Marlina"))
        inquiry.findViewById<TextView>(R.id.btn_paylater_submit).performClick()
        await { inquiry.isFinishing.takeIf { it } }
        // Submitting closes the inquiry and tells the agent to hand over Rp 300.000 in cash.
        assertEquals("Berikan uang tunai Rp 300.000 kepada pelanggan.", ShadowToast.getTextOfLatestToast())
        // The stub server records which agent paid the token out.
        assertEquals(phone, PayLaterRoutes.paidOutBy("TK482913"))
        withdrawal.findViewById<android.view.View>(R.id.btn_paylater_check).performClick()
        // Checking the same token a second time is refused, so a withdrawal is paid out once.
        withdrawal.awaitSnackbar("Penarikan ini sudah dicairkan")
    }

    @Test
    fun aBillFoundByTheCustomersNumberIsRepaidThroughAnOrderAndThenCountsAsPaid() {
        signIn(phone, "rahasia123")
        val repayment = open<PayLaterRepaymentActivity>(PayLaterRepaymentActivity.createIntent(app, "paylater_repayment"))
        repayment.provider("CicilAja", "7700112233")
        val inquiry = open<PayLaterRepaymentInquiryActivity>(started(repayment))
        assertEquals(true, inquiry.awaitText(R.id.tv_paylater_detail).contains("Joko Santoso"))
        inquiry.findViewById<TextView>(R.id.btn_paylater_submit).performClick()
        val request = started(inquiry)
        // The submit starts a payment for a new order, whose id comes in the intent extra
        // "ORDER_ID".
        val orderId = request.getStringExtra("ORDER_ID")!!
        assertEquals(120000.0, order(orderId).amount, 0.0)
        // Marks the order as paid directly in the stub store, standing in for the agent completing
        // the payment.
        order(orderId).status = "success"
        repayment.findViewById<android.view.View>(R.id.btn_paylater_check).performClick()
        repayment.awaitSnackbar("Tagihan sudah lunas")
    }

    @Test
    fun aScannedCodeOpensItsInquiryAndAnUnknownOneShowsTheScanError() {
        signIn(phone, "rahasia123")
        // The scanner screen is granted the camera permission up front.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo() } // the beep's sound file
        // Builds and resumes a scanner for `mode` and then feeds it a QR result directly through
        // `barcodeResult`, so no camera frames are needed. Mode 1 is used here for withdrawal
        // codes and mode 2 with a plan code for a bill.
        fun scan(mode: Int, code: String, planCode: String? = null): PayLaterQRActivity =
            Robolectric.buildActivity(PayLaterQRActivity::class.java, PayLaterQRActivity.createIntent(app, mode, "paylater_repayment", planCode)).setup().get().apply {
                barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
            }
        val unknown = scan(1, "PL-WD-000000")
        // A withdrawal code that is not found shows the scanner's error frame instead of starting
        // an inquiry.
        await { unknown.findViewById<android.view.View>(R.id.flError)?.takeIf { it.isShown } }
        val withdrawal = scan(1, "PL-WD-775102")
        // Only the target class of the started intent is checked; that inquiry is not opened.
        assertEquals(PayLaterWithdrawalInquiryActivity::class.java.name, started(withdrawal).component!!.className)
        val bill = scan(2, "PL-BILL-8801234567", "KREDIKITA-BAYAR")
        val inquiry = open<PayLaterRepaymentInquiryActivity>(started(bill))
        assertEquals(true, inquiry.awaitText(R.id.tv_paylater_detail).contains("Rina Marlina"))
    }
}
