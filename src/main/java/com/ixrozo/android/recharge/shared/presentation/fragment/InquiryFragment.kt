/*
 * Loads an inquiry by the id in its arguments, then lists its details and total. Paying posts a
 * postpaid order for the inquiry and opens the payment chooser with the new order's id. All layout
 * and loading go through RechargeStepFragment's helpers.
 */
package com.ixrozo.android.recharge.shared.presentation.fragment

import android.os.Bundle
import android.view.View
import com.ixrozo.android.R
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity

/**
 * A bill found by an inquiry, to confirm: its details and total; paying orders it and goes on to
 * the way to pay.
 */
class InquiryFragment : RechargeStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing id becomes an empty string, which is passed to the view model as is.
        load(viewModel.inquiryData(arg(KEY_INQUIRY_ID).orEmpty())) { inquiry ->
            title(getString(R.string.label_confirm_bill))
            // Numeric values are shown as rupiah, so 150000 becomes "Rp 150.000"; other values use
            // their text.
            rows(inquiry.details.map { it.label to ((it.value.value as? Number)?.let { n -> rupiah(n.toDouble()) } ?: it.value.text()) })
            total(getString(R.string.label_recharge_total), rupiah(inquiry.total))
            button(getString(R.string.button_pay)) {
                load(viewModel.postpaidOrder(inquiry.productType, inquiry.id, arg(KEY_NOTIFICATION_PHONE))) {
                    startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), it.id))
                }
            }
        }
    }

    companion object {
        private const val KEY_INQUIRY_ID = "INQUIRY_ID"
        private const val KEY_NOTIFICATION_PHONE = "NOTIFICATION_PHONE"

        fun newInstance(inquiryId: String?, notificationPhone: String?) =
            InquiryFragment().withArgs(KEY_INQUIRY_ID to inquiryId, KEY_NOTIFICATION_PHONE to notificationPhone)
    }
}
