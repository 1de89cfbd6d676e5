/*
 * Shows one order and what can still be done with it, reloading it from the view model each time
 * the screen starts. `load` observes `getOrderDetail`, shows loading and error states on the root
 * view, and hands a loaded order to `render`. `render` fills the header, bill, item lines and
 * payment reference, then shows the pay, instruction, print and cancel buttons by the order's
 * status string. The click handlers set in `onViewCreated` read `orderId` from the arguments, so
 * the fragment must be made through `newInstance`. A finished cancel calls `render` again with the
 * order it returns.
 */
package shared.core.app.order.detail.presentation.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.feature.shared.order.billing.presentation.model.BillingDetail
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.order.billing.presentation.activity.BillingDetailActivity
import com.ixrozo.android.order.common.widget.metaheader.OrderMetaHeaderCustomView
import com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentInstructionActivity
import com.ixrozo.android.order.common.widget.metareference.OrderMetaReferenceCustomView
import com.ixrozo.android.order.common.widget.orderitems.OrderItemsCustomView
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.print.presentation.activity.PrintBluetoothDeviceChooserActivity
import com.ixrozo.common.extension.CurrencyFormatter
import core.shared.app.order.OrderViewModel
import core.shared.app.order.instruction.presentation.model.InstructionData
import core.shared.app.order.instruction.presentation.model.InstructionItem
import lib.mobile.app.feature.billing.presentation.model.BillingDetailItem
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem
import lib.mobile.app.feature.order.presentation.model.OrderDetailMeta
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.joda.time.DateTime
import com.ixrozo.android.base.presentation.wib
import shared.data.entity.order.model.OrderResponse

/**
 * An order: its header and bill, its lines and total, how it is paid, and what can still be done
 * with it (pay an unpaid order, cancel one not paid yet). Loaded again each time it is shown.
 */
class OrderDetailFragment : Fragment(R.layout.fragment_order_detail) {

    private val viewModel: OrderViewModel by viewModel()
    private val loadingDialog by lazy { LoadingDialog(requireActivity()) }
    /**
     * Lazy, so the arguments are read on first use; without an `ORDER_ID` string the `!!` throws.
     */
    private val orderId: String by lazy { requireArguments().getString(KEY_ORDER_ID)!! }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as AppCompatActivity).run {
            // The host must be an `AppCompatActivity`, or this cast throws.
            setSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        }
        view.findViewById<Button>(R.id.btn_order_pay).setOnClickListener {
            startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), orderId))
        }
        view.findViewById<Button>(R.id.btn_order_cancel).setOnClickListener { confirmCancel() }
        view.findViewById<Button>(R.id.btn_order_print).setOnClickListener {
            startActivity(PrintBluetoothDeviceChooserActivity.createIntent(requireContext(), orderId))
        }
    }

    override fun onStart() {
        super.onStart()
        load()
    }

    private fun load() {
        // The loading layout and the error view with its retry are placed on the fragment's root,
        // which must be a `ViewGroup`.
        val parent = requireView() as ViewGroup
        viewModel.getOrderDetail(orderId).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> parent.showLoading(R.layout.layout_loading_default_list)
                is Resource.Success -> {
                    parent.hideLoading()
                    render(it.data.order)
                }
                is Resource.Failure -> {
                    parent.hideLoading()
                    // Retry calls `load` again, which asks the view model for the order anew.
                    parent.showError { onRetry { load() } }
                }
            }
        })
    }

    private fun rupiah(amount: Double) = "Rp " + CurrencyFormatter.format(amount)

    private fun render(order: OrderResponse) {
        val view = requireView()
        // `listOfNotNull` drops the customer-number row when the order has none, so the header has
        // four or five rows.
        val header = listOfNotNull(
            MetaHeaderItem(getString(R.string.label_order_number), order.id),
            MetaHeaderItem(getString(R.string.label_order_date), date(order.createdAt)),
            MetaHeaderItem(getString(R.string.label_order_status), getString(statusText(order.status))),
            MetaHeaderItem(getString(R.string.label_order_product), order.productName),
            order.customerNumber?.let { MetaHeaderItem(getString(R.string.label_customer_number), it) })
        val bill = order.items.map { BillingDetailItem(it.name, it.value) }
        view.findViewById<OrderMetaHeaderCustomView>(R.id.order_meta_header).run {
            setMetaHeaderData(header, bill)
            // The invoice-detail screen receives the same header rows and bill lines shown here.
            setTextInvoiceDetailClick(BillingDetailActivity.createIntent(requireContext(), BillingDetail(header, bill)))
        }
        // A long press on the header copies the bare order id to the clipboard and returns true so
        // the press is consumed.
        view.findViewById<View>(R.id.order_meta_header).setOnLongClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("order", order.id))
            Toast.makeText(requireContext(), R.string.message_order_id_copied, Toast.LENGTH_SHORT).show()
            true
        }
        // Each of fee, unique code and discount gets a row only when it is above zero, and the
        // discount is shown with a leading minus. With amount 50000, fee 2500, unique code 0 and
        // discount 0 there are two rows: the product and the fee. The total shown is `order.total`
        // as sent, not a sum of these rows.
        view.findViewById<OrderItemsCustomView>(R.id.order_items).bindOrderDetailMeta(OrderDetailMeta(listOfNotNull(
            MetaHeaderItem(order.productName, rupiah(order.amount)),
            order.fee.takeIf { it > 0 }?.let { MetaHeaderItem(getString(R.string.label_order_fee), rupiah(it)) },
            order.uniqueCode.takeIf { it > 0 }?.let { MetaHeaderItem(getString(R.string.label_unique_code), rupiah(it)) },
            order.discount.takeIf { it > 0 }?.let { MetaHeaderItem(getString(R.string.label_order_discount, order.promoCode.orEmpty()), "-" + rupiah(it)) }),
            order.total))
        view.findViewById<OrderMetaReferenceCustomView>(R.id.order_meta_reference).run {
            val payment = order.payment
            // Without a payment the reference block is hidden and left unfilled.
            visibility = if (payment == null) View.GONE else View.VISIBLE
            if (payment != null) setOrderDetailMetaReference(listOfNotNull(
                MetaHeaderItem(getString(R.string.label_payment_method), payment.name),
                payment.accountNumber?.let { MetaHeaderItem(getString(R.string.label_payment_account), it) },
                order.expiredAt?.takeIf { order.status == "waiting" }?.let { MetaHeaderItem(getString(R.string.label_payment_deadline), date(it)) }))
        }
        // Only a "pending" order, one with no payment yet, can be paid from here.
        view.findViewById<View>(R.id.btn_order_pay).visibility = if (order.status == "pending") View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btn_order_instruction).run {
            val payment = order.payment
            // The instruction button shows for a "waiting" order with a payment, and its listener
            // is set only when a payment exists, since it opens that payment's name, image and
            // instructions.
            visibility = if (order.status == "waiting" && payment != null) View.VISIBLE else View.GONE
            if (payment != null) setOnClickListener {
                startActivity(BankTransferPaymentInstructionActivity.createIntent(requireContext(),
                    InstructionData(payment.name, payment.imageUrl, listOf(InstructionItem(getString(R.string.title_payment_instruction), payment.instructions)))))
            }
        }
        // Printing is offered only for a "success" order.
        view.findViewById<View>(R.id.btn_order_print).visibility = if (order.status == "success") View.VISIBLE else View.GONE
        // Cancel is offered while the order is "pending" or "waiting"; every other status hides
        // it.
        view.findViewById<View>(R.id.btn_order_cancel).visibility = if (order.status == "pending" || order.status == "waiting") View.VISIBLE else View.GONE
    }

    private fun confirmCancel() {
        // The negative button has no listener and only closes the dialog; the positive button
        // sends the cancel.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_cancel_order)
            .setNegativeButton(R.string.button_cancel_order, null)
            .setPositiveButton(R.string.button_continue_order) { _, _ ->
                viewModel.cancelOrder(orderId).observe(viewLifecycleOwner, Observer {
                    when (it) {
                        is Resource.Loading -> loadingDialog.showLoading(it.isLoading)
                        is Resource.Success -> {
                            loadingDialog.showLoading(false)
                            // The order returned by the cancel is rendered at once, so the status
                            // and buttons change without a reload.
                            render(it.data)
                        }
                        is Resource.Failure -> {
                            loadingDialog.showLoading(false)
                            // On failure the error is shown by the activity, and the screen keeps
                            // the order it already had.
                            requireActivity().showErrorMessage(it.error)
                        }
                    }
                })
            }
            .show()
    }

    companion object {
        /**
         * The same key is written by `newInstance` and read by `orderId`.
         */
        private const val KEY_ORDER_ID = "ORDER_ID"

        /** A server date (ISO-8601 with its offset) as the agent reads it, in WIB as the app's other screens: "04 Nov 2020 09:15". */
        fun date(iso: String): String =
            wib(DateTime.parse(iso))

        /** The words for an order's state. */
        fun statusText(status: String) = when (status) {
            "pending" -> R.string.order_status_pending
            "waiting" -> R.string.order_status_waiting
            "verifying" -> R.string.order_status_verifying
            "success" -> R.string.order_status_success
            "expired" -> R.string.order_status_expired
            "canceled" -> R.string.order_status_canceled
            else -> R.string.order_status_failed
        }

        /**
         * The order id goes into the arguments, which survive the fragment being recreated.
         */
        fun newInstance(orderId: String) = OrderDetailFragment().apply { arguments = bundleOf(KEY_ORDER_ID to orderId) }
    }
}
