/*
 * Shows the remaining payment steps for one order, chosen by the order id in its arguments. Each
 * onStart fetches the order detail again and binds it. onStop cancels the countdown, so the timer
 * runs only while the screen is started. A payment type of "virtual_account" shows the
 * virtual-account total and opens its instruction screen; any other type shows the total with its
 * fee and opens the pay-code instruction screen. A failed load shows an error view whose retry
 * runs load again.
 */
package shared.core.app.order.confirm.presentation.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.order.common.widget.contactcs.ContactCsCustomView
import com.ixrozo.android.order.common.widget.orderheader.OrderHeaderCustomView
import com.ixrozo.android.order.common.widget.paymentremain.PaymentRemainCustomView
import com.ixrozo.android.order.common.widget.paymentvia.PaymentViaCustomView
import com.ixrozo.android.order.common.widget.paymentvia.model.PaymentViaData
import com.ixrozo.android.order.common.widget.totalpayment.FinpayPaymentTotalCustomView
import com.ixrozo.android.order.common.widget.totalpayment.VirtualAccountPaymentTotalCustomView
import com.ixrozo.android.order.instruction.InstructionFinpayActivity
import com.ixrozo.android.order.instruction.InstructionVirtualAccountActivity
import com.ixrozo.android.order.instruction.model.FinpayInstruction
import com.ixrozo.android.order.instruction.model.FinpayInstructionItem
import com.ixrozo.android.order.instruction.model.VirtualAccountInstruction
import com.ixrozo.android.payment.widget.PaymentDetailDialog
import com.ixrozo.common.extension.CurrencyFormatter
import core.app.payment.entity.OrderDetail
import core.shared.app.order.OrderViewModel
import lib.core.base.navigation.RechargeViewModel
import lib.core.common.util.textToClipBoard
import lib.mobile.app.feature.order.presentation.model.OrderHeaderViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * What is left to do for an order paid to a virtual account or with a pay code: the time left, the
 * number to pay to, the total (copied as digits), how to pay, and the customer service.
 */
class ConfirmDetailFragment : Fragment(R.layout.fragment_confirm_detail) {

    private val viewModel: OrderViewModel by viewModel()
    private val navigator: RechargeViewModel by inject()
    /**
     * Lazy so the arguments are read only when first needed; newInstance always sets them, and the
     * !! throws if the fragment was built without them.
     */
    private val orderId: String by lazy { requireArguments().getString(KEY_ORDER_ID)!! }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The customer-service button opens whatever intent the navigator builds.
        view.findViewById<ContactCsCustomView>(R.id.contact_cs).setCsClickListener {
            startActivity(navigator.intentToCustomerService(requireContext()))
        }
    }

    override fun onStart() {
        super.onStart()
        // Loading here, not in onViewCreated, refreshes the status and countdown each time the
        // screen comes back into view.
        load()
    }

    override fun onStop() {
        super.onStop()
        // Stops the timer while the screen is not visible; the next onStart reloads, binds again
        // and restarts it.
        requireView().findViewById<PaymentRemainCustomView>(R.id.payment_remain).cancelCountdown()
    }

    private fun load() {
        val parent = requireView() as ViewGroup
        // Every load, including each retry, adds another observer tied to the view's lifecycle.
        viewModel.getOrderDetail(orderId).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> parent.showLoading(R.layout.layout_loading_default_detail)
                is Resource.Success -> {
                    parent.hideLoading()
                    // Wraps the raw order in OrderDetail, whose helpers supply the bank, price and
                    // info used by bind.
                    bind(OrderDetail(it.data.order))
                }
                is Resource.Failure -> {
                    parent.hideLoading()
                    parent.showError { onRetry { load() } }
                }
            }
        })
    }

    private fun copied(text: String, message: Int) {
        requireContext().textToClipBoard(text)
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun bind(detail: OrderDetail) {
        val view = requireView()
        val bank = detail.bank()
        val price = detail.price()
        // Any payment that is not exactly "virtual_account", including a null payment, takes the
        // pay-code branch.
        val virtualAccount = detail.order.payment?.type == "virtual_account"
        view.findViewById<OrderHeaderCustomView>(R.id.order_header).run {
            bindViewModel(OrderHeaderViewModel(detail.info().orderId(), detail.info().time(), detail.info().status()))
            setCopyClickListener { copied(detail.info().orderId(), R.string.message_order_id_copied) }
        }
        view.findViewById<PaymentRemainCustomView>(R.id.payment_remain).run {
            // Cancels any running timer before deciding again, so each rebind starts from a
            // stopped countdown.
            cancelCountdown()
            // The countdown shows only while the status is "waiting"; for any other status the
            // view is hidden and no timer starts.
            isVisible = detail.info().status() == "waiting"
            if (isVisible) startCountdown(detail.expiresAt(), detail.currentDate())
        }
        view.findViewById<PaymentViaCustomView>(R.id.payment_via).run {
            // Falls back to the bank's name when it has no account name.
            bindPaymentVia(PaymentViaData(bank.accountNumber(), bank.accountName() ?: bank.name(), null, emptyList())) {
                // The virtual-account screen gets the order's payment instructions (empty if there
                // are none); the other screen gets the bank's instruction list mapped to items.
                startActivity(if (virtualAccount) InstructionVirtualAccountActivity.newIntent(requireContext(),
                    VirtualAccountInstruction(bank.name(), bank.accountNumber(), detail.order.payment?.instructions.orEmpty()))
                else InstructionFinpayActivity.newIntent(requireContext(), FinpayInstruction(bank.instructions().map {
                    FinpayInstructionItem(it.title(), it.description(), it.id())
                })))
            }
            setPaymentButtonName(getString(R.string.button_order_instruction))
            // This listener only shows the toast.
            setCopyAccountNoClick { Toast.makeText(requireContext(), R.string.message_pay_code_copied, Toast.LENGTH_SHORT).show() }
        }
        // Keeps only the digits of the formatted sell price, so separators and any currency sign
        // are dropped; a text such as "Rp 15.000" would be copied as "15000".
        val total = CurrencyFormatter.format(price.sellPrice()).filter { it.isDigit() }
        // One lambda is shared by both total views, so each opens the same breakdown dialog for
        // this price.
        val showDetail = { PaymentDetailDialog.newInstance(requireContext(), price).show() }
        view.findViewById<VirtualAccountPaymentTotalCustomView>(R.id.total_virtual_account).run {
            // Exactly one of the two total views is visible, chosen by virtualAccount.
            isVisible = virtualAccount
            setBankConfirmTotalPayment(price.sellPrice())
            setDescription(getString(R.string.label_virtual_account_total_description))
            setCopyTotalClick { copied(total, R.string.message_total_copied) }
            setPaymentDetail(showDetail)
        }
        view.findViewById<FinpayPaymentTotalCustomView>(R.id.total_finpay).run {
            isVisible = !virtualAccount
            setBankConfirmTotalPayment(price.sellPrice())
            // The fee line shows only when the fee is above zero; its text is still set below even
            // when it is hidden.
            setCustomViewVisibility(if (detail.order.fee > 0) View.VISIBLE else View.GONE)
            setTotalPaymentFinpayTwo(getString(R.string.label_finpay_fee_included, CurrencyFormatter.format(detail.order.fee)))
            setCopyTotalClick { copied(total, R.string.message_total_copied) }
            setPaymentDetail(showDetail)
        }
    }

    companion object {
        private const val KEY_ORDER_ID = "ORDER_ID"

        /**
         * The order id goes into the fragment's arguments, which the platform restores when the
         * fragment is recreated.
         */
        fun newInstance(orderId: String) = ConfirmDetailFragment().apply { arguments = bundleOf(KEY_ORDER_ID to orderId) }
    }
}

/** What the confirm-detail screen shows for one order. */
typealias ConfirmDetailPresenter = ConfirmDetailFragment

object ConfirmDetailPresenterFactory {
    /**
     * Builds the screen through newInstance, so the order id argument is always set.
     */
    fun create(orderId: String): ConfirmDetailPresenter = ConfirmDetailFragment.newInstance(orderId)
}
