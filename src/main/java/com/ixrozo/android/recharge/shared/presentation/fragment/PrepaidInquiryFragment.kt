/*
 * Shows a prepaid purchase built from its arguments alone, with no server call: the number, the
 * plan name and the price. Paying posts a prepaid order from the product type, the inquiry id and
 * the price, then opens the payment chooser. The arguments come either from newInstance or
 * withInquiry, or from the Intent extras that checkIntent puts under the same keys. The price is
 * the only Double; every other value is a string read through arg.
 */
package com.ixrozo.android.recharge.shared.presentation.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.data.recharge.entity.prepaid.PrepaidInquiry
import com.ixrozo.android.R
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.inquiry.presentation.activity.PrepaidCheckInquiryActivity

/**
 * A checked prepaid purchase to confirm: the number, the plan and its price, and the way on to
 * payment.
 */
open class PrepaidInquiryFragment : RechargeStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no arguments, or no price key, the price is 0.0.
        val price = arguments?.getDouble(KEY_PLAN_PRICE) ?: 0.0
        title(getString(R.string.label_confirm_purchase))
        rows(listOf(
            getString(R.string.label_recharge_number) to arg(KEY_RECHARGE_NO),
            getString(R.string.label_product) to arg(KEY_PLAN_NAME)
        ))
        // A price of 25000.0, for example, shows as "Rp 25.000".
        total(getString(R.string.label_recharge_price), rupiah(price))
        button(getString(R.string.button_pay)) {
            // A missing type or inquiry id becomes an empty string here.
            load(viewModel.prepaidOrder(arg(KEY_PRODUCT_TYPE).orEmpty(), arg(KEY_INQUIRY_ID).orEmpty(), price)) {
                startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), it.id))
            }
        }
    }

    companion object {
        private const val KEY_INQUIRY_ID = "INQUIRY_ID"
        private const val KEY_RECHARGE_NO = "RECHARGE_NO"
        private const val KEY_PRODUCT_CODE = "PRODUCT_CODE"
        private const val KEY_PLAN_CODE = "PLAN_CODE"
        private const val KEY_PRODUCT_TYPE = "PRODUCT_TYPE"
        private const val KEY_PLAN_NAME = "PLAN_NAME"
        /**
         * Stored as a Double, so it is read with getDouble, not with arg.
         */
        private const val KEY_PLAN_PRICE = "PLAN_PRICE"

        fun newInstance(
            inquiryId: String?, rechargeNo: String?, productCode: String?, planCode: String?,
            productType: String?, planName: String?, planPrice: Double
        ) = PrepaidInquiryFragment().withInquiry(inquiryId, rechargeNo, productCode, planCode, productType, planName, planPrice)

        /**
         * Generic so that subclasses keep their own type: a subclass instance goes in and comes
         * back typed as that subclass.
         */
        fun <F : PrepaidInquiryFragment> F.withInquiry(
            inquiryId: String?, rechargeNo: String?, productCode: String?, planCode: String?,
            productType: String?, planName: String?, planPrice: Double
        ): F = withArgs(
            KEY_INQUIRY_ID to inquiryId, KEY_RECHARGE_NO to rechargeNo, KEY_PRODUCT_CODE to productCode, KEY_PLAN_CODE to planCode,
            KEY_PRODUCT_TYPE to productType, KEY_PLAN_NAME to planName, KEY_PLAN_PRICE to planPrice
        )

        /** The confirmation screen of [inquiry], with the extras that it reads. */
        fun checkIntent(context: Context, inquiry: PrepaidInquiry): Intent =
            Intent(context, PrepaidCheckInquiryActivity::class.java)
                .putExtra(KEY_INQUIRY_ID, inquiry.id)
                .putExtra(KEY_RECHARGE_NO, inquiry.rechargeNo)
                .putExtra(KEY_PRODUCT_CODE, inquiry.operatorCode)
                .putExtra(KEY_PLAN_CODE, inquiry.planCode)
                .putExtra(KEY_PRODUCT_TYPE, inquiry.productType)
                .putExtra(KEY_PLAN_NAME, inquiry.planName)
                .putExtra(KEY_PLAN_PRICE, inquiry.amount)
    }
}
