/*
 * Reads the order id and payment way from its arguments, lists the coupons through the view
 * model's coupons call, and opens either the code input screen or a coupon's detail screen for a
 * result. Both screens are started with the same request code, so an OK from either is handled
 * alike: that screen's result intent is passed on to the hosting activity, which then closes.
 * Without an order id the list asks for all coupons, but neither screen opens.
 */
package com.app.features.coupon.presentation.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.app.features.coupon.CouponViewModel
import com.ixrozo.android.R
import com.ixrozo.android.coupon.activity.CouponInputActivity
import com.ixrozo.android.coupon.activity.UseCouponDetailActivity
import com.ixrozo.common.extension.currencyFormat
import core.shared.main.coupon.fragment.showRows
import n.module.app.coupon.model.CouponDetail
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.data.entity.promo.model.coupon.Coupon

/**
 * The agent's coupons that fit the order being paid, and the entry of a coupon code. A coupon used
 * (from its detail) or a code accepted ends the picker with its discount ("DISCOUNT") and code
 * ("PROMO_CODE").
 */
class CouponListFragment : Fragment(R.layout.fragment_coupon_list) {

    private val viewModel: CouponViewModel by viewModel()
    /**
     * Null when the fragment was made without an order; the payment type and code fall back to
     * empty text instead.
     */
    private val orderId by lazy { requireArguments().getString(KEY_ORDER_ID) }
    private val paymentType by lazy { requireArguments().getString(KEY_PAYMENT_TYPE).orEmpty() }
    private val paymentCode by lazy { requireArguments().getString(KEY_PAYMENT_CODE).orEmpty() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_coupon_input).setOnClickListener {
            // A tap on the code entry does nothing when there is no order id.
            orderId?.let { startActivityForResult(CouponInputActivity.newIntent(requireContext(), it, paymentType, paymentCode), REQUEST_USE) }
        }
        // Each row is given the coupon's title, its amount formatted as currency, and an action
        // that opens its detail.
        showRows({ viewModel.coupons(orderId) }) { coupon -> Triple(coupon.title, coupon.amount.currencyFormat()) { open(coupon) } }
    }

    private fun open(coupon: Coupon) {
        val order = orderId ?: return
        // A coupon with no end date gets the current time as its end.
        val detail = CouponDetail(coupon.code, coupon.title, coupon.description, coupon.terms, coupon.imageUrl,
            coupon.validUntil?.let { DateTime.parse(it) } ?: DateTime(), coupon.quantity, paymentCode, paymentType, order)
        startActivityForResult(UseCouponDetailActivity.createIntent(requireContext(), detail), REQUEST_USE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_USE && resultCode == Activity.RESULT_OK) requireActivity().run {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {
        private const val KEY_ORDER_ID = "ORDER_ID"
        private const val KEY_PAYMENT_TYPE = "PAYMENT_TYPE"
        private const val KEY_PAYMENT_CODE = "PAYMENT_CODE"
        private const val REQUEST_USE = 3201

        fun newInstance(orderId: String?, paymentType: String?, paymentCode: String?) = CouponListFragment().apply {
            arguments = bundleOf(KEY_ORDER_ID to orderId, KEY_PAYMENT_TYPE to paymentType, KEY_PAYMENT_CODE to paymentCode)
        }
    }
}
