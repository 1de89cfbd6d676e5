/*
 * Lets the agent pay an order: it loads the order with its payment groups, shows the lines and
 * total, and draws one expandable view per group. Choosing a way in one group clears the choice in
 * the others and adds that way's fee; a promo code or coupon discount needs a chosen way, and
 * changing the way after a discount asks before dropping it. Paying takes one of three routes: the
 * card route through a card chooser with a possible OTP, a PIN prompt, or a direct call. A wrong
 * PIN restarts the pay flow, and a success opens the screen matching the result before finishing
 * the activity.
 */
package shared.core.app.order.payment.presentation.chooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentConfirmDetailActivity
import com.ixrozo.android.order.confirm.presentation.activity.ConvenienceStorePaymentConfirmDetailActivity
import com.ixrozo.android.order.confirm.presentation.activity.FinpayPaymentConfirmDetailActivity
import com.ixrozo.android.order.confirm.presentation.activity.VirtualAccountPaymentConfirmDetailActivity
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailActivity
import com.ixrozo.android.order.payment.presentation.activity.PromoCodeActivity
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserExpandableOptionCustomView
import com.ixrozo.android.order.payment.presentation.customview.PaymentItemsCustomView
import com.ixrozo.android.order.payment.presentation.customview.PaymentTotalCustomView
import com.ixrozo.android.order.payment.presentation.helper.PinError
import com.ixrozo.android.order.success.PaymentSuccessActivity
import com.ixrozo.android.order.success.PaymentSuccessRandomDiscountPercentageActivity
import com.ixrozo.android.recharge.RechargeService
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipSuccessPayActivity
import com.ixrozo.android.payment.AgentPointPaymentConfirmActivity
import com.ixrozo.android.payment.entity.PaymentOptionGroup
import com.ixrozo.android.recharge.oneklik.activity.OneKlikChooseCardActivity
import com.ixrozo.android.recharge.oneklik.activity.OneKlikChoosePhoneActivity
import com.ixrozo.android.recharge.presentation.model.ChoosePhoneEntity
import com.ixrozo.android.recharge.util.launchForResult
import com.ixrozo.android.transaction.coupon.activity.CouponActivity
import com.ixrozo.common.error.http.OneKlikNeedOtpError
import core.shared.feature.order.payment.presentation.item.PaymentDetailItem
import core.shared.feature.order.payment.presentation.model.OrderPaymentDetail
import core.shared.feature.order.payment.presentation.model.PaymentAdjustment
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.data.entity.order.model.OrderResponse
import shared.data.entity.order.model.payment.PaymentMethod

/**
 * Pays an order: its lines and total, the ways to pay it in groups, a promo code for the chosen
 * way, and the pay button. A way that needs the PIN asks for it first; a paid order goes on to the
 * screen for the way it was paid.
 */
open class OrderPaymentChooserFragment : Fragment(R.layout.fragment_order_payment_chooser) {

    /**
     * Protected, so a subclass can use the same view model.
     */
    protected val viewModel: OrderPaymentViewModel by viewModel()
    private val loadingDialog by lazy { LoadingDialog(requireActivity()) }
    private val orderId: String by lazy { requireArguments().getString(KEY_ORDER_ID)!! }
    /**
     * Kept in the same order as the child views of `ll_payment_groups`, so an index here finds
     * that group's view.
     */
    private var groups: List<PaymentOptionGroup> = emptyList()
    /**
     * The way to pay last picked; promo, coupon and pay all need it set.
     */
    private var selected: PaymentMethod? = null
    /**
     * Non-null once a promo code or coupon was applied; it is sent with `pay` and makes a change
     * of way ask first.
     */
    private var promoCode: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (requireActivity() as AppCompatActivity).run {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        view.findViewById<TextView>(R.id.tv_promo_code).setOnClickListener { openPromoCode() }
        view.findViewById<TextView>(R.id.tv_coupon).setOnClickListener { openCoupons() }
        view.findViewById<Button>(R.id.btn_pay).setOnClickListener { payClicked() }
        // Loaded once when the view is made, unlike the order detail screen, which reloads on
        // every start.
        load()
    }

    private fun load() {
        val parent = requireView() as ViewGroup
        viewModel.load(orderId).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> parent.showLoading(R.layout.layout_loading_default_list)
                is Resource.Success -> {
                    parent.hideLoading()
                    // The first of the pair is the order, the second its payment groups.
                    render(it.data.first, it.data.second)
                }
                is Resource.Failure -> {
                    parent.hideLoading()
                    parent.showError { onRetry { load() } }
                }
            }
        })
    }

    private fun render(order: OrderResponse, groups: List<PaymentOptionGroup>) {
        val view = requireView()
        this.groups = groups
        view.findViewById<TextView>(R.id.tv_order_product).text = order.productName
        val total = view.findViewById<PaymentTotalCustomView>(R.id.payment_total)
        // The three callbacks send the struck-through discount, the total to pay and the amount on
        // to the total view; a null discount or total is shown as 0.0.
        view.findViewById<PaymentItemsCustomView>(R.id.payment_items).bind(
            OrderPaymentDetail(order.items.map { PaymentDetailItem(it.name, it.value) }, PaymentAdjustment(order.productName, order.amount, true)),
            { total.setStrikeDiscountText(it ?: 0.0) },
            { total.setTotalPaymentText(it ?: 0.0) },
            { total.setAmount(it) })
        val container = view.findViewById<LinearLayout>(R.id.ll_payment_groups)
        // Old group views are removed first, so a retry after a failure does not add a second set.
        container.removeAllViews()
        groups.forEach { group ->
            container.addView(PaymentChooserExpandableOptionCustomView(requireContext(), null).apply {
                setTitle(group.title)
                // `confirmChange` wraps each change of choice, and `onSelected` runs for the group
                // where a way was picked.
                bind(group, ::confirmChange) { onSelected(it as PaymentOptionGroup) }
            })
        }
    }

    /** A change of the way to pay drops an applied promo code, once the agent agrees. */
    private fun confirmChange(change: () -> Unit) {
        // With no discount applied the change runs at once, with no dialog.
        if (promoCode == null) return change()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_change_payment_method)
            .setMessage(R.string.message_change_payment_method)
            .setNegativeButton(R.string.button_cancel_order, null)
            .setPositiveButton(R.string.button_continue_order) { _, _ ->
                promoCode = null
                // The discount is cleared before the change runs, and `promoCode` is already null,
                // so the new way starts with no discount.
                requireView().findViewById<PaymentItemsCustomView>(R.id.payment_items).clearDiscount()
                change()
            }
            .show()
    }

    private fun onSelected(group: PaymentOptionGroup) {
        val view = requireView()
        selected = group.option
        val container = view.findViewById<LinearLayout>(R.id.ll_payment_groups)
        // Compared by identity, so only the picked group keeps its choice; each other group that
        // held a choice is cleared and its view bound again to show that.
        groups.forEachIndexed { index, other ->
            if (other !== group && other.option != null) {
                other.selectOption(null)
                (container.getChildAt(index) as PaymentChooserExpandableOptionCustomView).bind(other, ::confirmChange) { onSelected(it as PaymentOptionGroup) }
            }
        }
        // A fee row is passed only for a chosen way whose fee is above zero; otherwise null is
        // passed.
        view.findViewById<PaymentItemsCustomView>(R.id.payment_items).setPaymentMethodFee(
            selected?.takeIf { it.fee > 0 }?.let { PaymentAdjustment(getString(R.string.label_payment_fee, it.name), it.fee, true) })
    }

    private fun openPromoCode() {
        // `Toast.show()` returns `Unit`, so with nothing chosen the method shows the message and
        // ends.
        val option = selected ?: return Toast.makeText(requireContext(), R.string.message_choose_payment_method, Toast.LENGTH_SHORT).show()
        // The promo screen gets the order id and the chosen way's type and code.
        val intent = Intent(requireContext(), PromoCodeActivity::class.java)
            .putExtra("ORDER_ID", orderId).putExtra("PAYMENT_TYPE", option.type).putExtra("PAYMENT_CODE", option.code)
        launchForResult(requireActivity(), intent, REQUEST_PROMO_CODE) {
            onResult { _, resultCode, data ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A promo code is taken only from an OK result with data; a missing `DISCOUNT`
                    // extra counts as 0.0.
                    promoCode = data.getStringExtra("PROMO_CODE")
                    requireView().findViewById<PaymentItemsCustomView>(R.id.payment_items)
                        .setDiscount(getString(R.string.label_promo_discount, promoCode), data.getDoubleExtra("DISCOUNT", 0.0))
                }
            }
        }
    }

    /** A coupon of the agent's, or a coupon code, for the chosen way: its discount, as a promo code's. */
    private fun openCoupons() {
        val option = selected ?: return Toast.makeText(requireContext(), R.string.message_choose_payment_method, Toast.LENGTH_SHORT).show()
        // The coupon's code is stored as `promoCode`, so `pay` sends it like a typed promo code.
        CouponActivity.launch(requireActivity(), orderId, option.type, option.code) { discount, code ->
            promoCode = code
            requireView().findViewById<PaymentItemsCustomView>(R.id.payment_items)
                .setDiscount(getString(R.string.label_coupon_discount, code), discount)
        }
    }

    private fun payClicked() {
        val option = selected ?: return Toast.makeText(requireContext(), R.string.message_choose_payment_method, Toast.LENGTH_SHORT).show()
        // The card route goes through `chooseCard` and `payByCard`, which take neither a PIN nor
        // the promo code.
        if (option.type == "oneklik") return chooseCard(option)
        // A way that needs a PIN pays only after the prompt's pay button; the others pay at once
        // with no PIN.
        if (option.needPin) requestPin { pin, pinVerificationId -> pay(option, pin, pinVerificationId) } else pay(option, null, null)
    }

    /**
     * Asks for the PIN that pays from the balance: typed here, it goes with the payment as it is.
     */
    protected open fun requestPin(onPin: (pin: String?, pinVerificationId: String?) -> Unit) {
        // Digits only, hidden as typed, at most six.
        val input = EditText(requireContext()).apply {
            id = R.id.et_payment_pin
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(6))
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_payment_pin)
            .setView(input)
            .setNegativeButton(R.string.button_cancel_order, null)
            .setPositiveButton(R.string.button_pay) { _, _ -> onPin(input.text.toString(), null) }
            .show()
    }

    /** A debit card pays once chosen; the bank may first ask for an OTP, sent to a phone the agent picks. */
    private fun chooseCard(option: PaymentMethod): Unit =
        launchForResult(requireActivity(), OneKlikChooseCardActivity.newIntent(requireContext()), REQUEST_CARD) {
            // Only an OK result carrying a `CARD_XCO_ID` starts the card payment; without an OTP
            // yet, `otp` is null.
            onResult { _, resultCode, data ->
                data?.getStringExtra("CARD_XCO_ID")?.takeIf { resultCode == Activity.RESULT_OK }?.let { payByCard(option, it, null) }
            }
        }

    /**
     * If the bank asks for an OTP, the phone chooser opens with the error's phone list, session
     * and reference, and its answer calls this method again with the same card and the OTP.
     */
    private fun payByCard(option: PaymentMethod, xcoId: String, otp: String?): Unit =
        observePayment(viewModel.payByCard(orderId, option, xcoId, otp)) { error ->
            OneKlikChoosePhoneActivity.startForOtp(requireActivity(), ChoosePhoneEntity(
                error.msdnList.map { ChoosePhoneEntity.Phone(it.title, it.phoneNumber) }, error.sessionId, error.referenceId)) { payByCard(option, xcoId, it) }
        }

    private fun pay(option: PaymentMethod, pin: String?, pinVerificationId: String?) =
        observePayment(viewModel.pay(orderId, option, promoCode, pin, pinVerificationId))

    /**
     * Outside the card route no OTP step is expected, so `onNeedOtp` does nothing by default.
     */
    private fun observePayment(payment: LiveData<Resource<OrderResponse>>, onNeedOtp: (OneKlikNeedOtpError) -> Unit = {}) {
        payment.observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> loadingDialog.showLoading(it.isLoading)
                is Resource.Success -> {
                    loadingDialog.showLoading(false)
                    onPaid(it.data)
                }
                is Resource.Failure -> {
                    loadingDialog.showLoading(false)
                    // `PinError` stands for a PIN the server refused; after the message
                    // `payClicked` starts over, so a PIN way prompts again.
                    if (it.error is PinError) {
                        Toast.makeText(requireContext(), R.string.message_wrong_pin, Toast.LENGTH_SHORT).show()
                        payClicked()
                    } else if (it.error is OneKlikNeedOtpError) {
                        Toast.makeText(requireContext(), it.error.message, Toast.LENGTH_SHORT).show()
                        // The error's own message is shown before the OTP step begins.
                        onNeedOtp(it.error as OneKlikNeedOtpError)
                    } else {
                        requireActivity().showErrorMessage(it.error)
                    }
                }
            }
        })
    }

    /** The paid order goes on to the screen of the way it was paid. */
    private fun onPaid(order: OrderResponse) {
        // The paid message appears only for a "success" status; pending results go straight to
        // their screen.
        if (order.status == "success") Toast.makeText(requireContext(), getString(R.string.message_order_paid, order.id), Toast.LENGTH_SHORT).show()
        val context = requireContext()
        val randomDiscount = order.randomDiscount
        // Branches are tried in order and the first match wins: a random discount outranks every
        // other result, a successful chip top-up outranks the plain success screen, and payment
        // types are checked before the "FINPAY" code. So a payment of type "virtual_account" with
        // code "FINPAY" opens the virtual account screen. Anything unmatched opens the order
        // detail.
        startActivity(when {
            randomDiscount != null ->
                PaymentSuccessRandomDiscountPercentageActivity.createIntent(context, randomDiscount.amount, randomDiscount.percentage, randomDiscount.note)
            order.status == "success" && order.productType == RechargeService.CHIP_TYPE ->
                RechargeEmoneyChipSuccessPayActivity.createIntent(context, order.productType, order.operatorCode.orEmpty())
            order.status == "success" -> PaymentSuccessActivity.createIntent(context)
            order.payment?.type == "agent_point" -> AgentPointPaymentConfirmActivity.newIntent(context, order.id)
            order.payment?.type == "bank_transfer" -> BankTransferPaymentConfirmDetailActivity.createIntent(context, order.id)
            order.payment?.type == "virtual_account" -> VirtualAccountPaymentConfirmDetailActivity.newIntent(context, order.id)
            order.payment?.code == "FINPAY" -> FinpayPaymentConfirmDetailActivity.createIntent(context, order.id)
            order.payment?.type == "convenience_store" -> ConvenienceStorePaymentConfirmDetailActivity.createIntent(context, order.id)
            else -> OrderDetailActivity.newIntent(context, order.id)
        })
        // The chooser closes, so going back does not return to an order that was just paid.
        requireActivity().finish()
    }

    companion object {
        /**
         * Public, so a subclass's `newInstance` stores the id under the key this class reads.
         */
        const val KEY_ORDER_ID = "ORDER_ID"
        /**
         * Request codes kept distinct, so a result is routed to the promo flow or to the card
         * flow.
         */
        private const val REQUEST_PROMO_CODE = 3101
        private const val REQUEST_CARD = 3102

        fun newInstance(orderId: String) = OrderPaymentChooserFragment().apply { arguments = bundleOf(KEY_ORDER_ID to orderId) }
    }
}
