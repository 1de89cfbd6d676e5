package shared.core.app.order.payment.presentation.chooser

import androidx.core.os.bundleOf

/**
 * The payment chooser whose PIN is typed on the chooser itself, with no PIN screen of its own.
 */
class OrderPaymentChooserWithPinFragment : OrderPaymentChooserFragment() {

    companion object {
        fun newInstance(orderId: String) = OrderPaymentChooserWithPinFragment().apply { arguments = bundleOf(KEY_ORDER_ID to orderId) }
    }
}
