/*
 * Looks up a withdrawal token typed into the field and passes the token and the result to the host
 * through PayLaterWithdrawalListener. The scan button starts PayLaterQRActivity instead.
 */
package com.ixrozo.android.paylater.withdrawal.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.paylater.PayLaterQRActivity
import com.ixrozo.android.paylater.PayLaterViewModel
import com.ixrozo.android.paylater.follow
import com.ixrozo.android.paylater.withdrawal.listener.PayLaterWithdrawalListener
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The token of the customer's withdrawal, typed or scanned as a QR code; the withdrawal found goes
 * on to its inquiry.
 */
class PayLaterWithdrawalInputNumberFragment : Fragment(R.layout.fragment_paylater_input) {

    private val viewModel: PayLaterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null operator name, which newInstance allows, falls back to the generic token label.
        view.findViewById<TextView>(R.id.tv_paylater_input_title).text = requireArguments().getString(KEY_OPERATOR_NAME) ?: getString(R.string.label_paylater_token)
        view.findViewById<EditText>(R.id.et_paylater_number).setHint(R.string.hint_paylater_token)
        // The scanner is started with 1 and no product type or plan, unlike the repayment input,
        // which passes 2 along with both.
        view.findViewById<View>(R.id.btn_paylater_scan).setOnClickListener { startActivity(PayLaterQRActivity.createIntent(requireContext(), 1)) }
        view.findViewById<View>(R.id.btn_paylater_check).setOnClickListener {
            // The field is read and trimmed at tap time. An empty token sends nothing, and every
            // other press starts a new lookup with its own loading dialog.
            val token = view.findViewById<EditText>(R.id.et_paylater_number).text.toString().trim()
            if (token.isNotEmpty()) follow(viewModel.getWithdrawalInquiryByToken(token)) {
                (requireActivity() as PayLaterWithdrawalListener).onInquiryRequested(token, it)
            }
        }
    }

    companion object {
        private const val KEY_TYPE = "PRODUCT_TYPE"
        private const val KEY_OPERATOR_NAME = "OPERATOR_NAME"

        fun newInstance(productType: String, operatorName: String?) = PayLaterWithdrawalInputNumberFragment().apply {
            arguments = bundleOf(KEY_TYPE to productType, KEY_OPERATOR_NAME to operatorName)
        }
    }
}
