/*
 * Loads the chosen provider first, then sets the title and wires the scan and check buttons with
 * the code of its first plan. A checked number is looked up, and the bill found goes to the host
 * through RepaymentListener together with the number and the plan code.
 */
package com.ixrozo.android.paylater.repay.fragment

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
import com.ixrozo.android.paylater.repay.listener.RepaymentListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.data.entity.order.model.request.RepaymentInquiryBody

/**
 * The customer's number at the chosen provider, typed, or the bill's QR code scanned; the bill
 * found goes on to its inquiry.
 */
class RepaymentInputNumberFragment : Fragment(R.layout.fragment_paylater_input) {

    private val viewModel: PayLaterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val productType = args.getString(KEY_TYPE)!!
        val input = view.findViewById<EditText>(R.id.et_paylater_number).apply {
            setHint(R.string.hint_paylater_customer_no)
            // A customerNo given to newInstance is filled in; a null one leaves the field as it
            // is.
            args.getString(KEY_CUSTOMER_NO)?.let { setText(it) }
        }
        follow(viewModel.operator(productType, args.getString(KEY_OPERATOR)!!)) { operator ->
            val planCode = operator.plans.first().code
            view.findViewById<TextView>(R.id.tv_paylater_input_title).text = operator.name
            view.findViewById<View>(R.id.btn_paylater_scan).setOnClickListener {
                startActivity(PayLaterQRActivity.createIntent(requireContext(), 2, productType, planCode))
            }
            view.findViewById<View>(R.id.btn_paylater_check).setOnClickListener {
                // The input is trimmed, and an empty result sends nothing, so a field of only
                // spaces does nothing. Each press with a number starts a new inquiry with its own
                // loading dialog.
                val customerNo = input.text.toString().trim()
                if (customerNo.isNotEmpty()) follow(viewModel.getRepaymentInquiry(RepaymentInquiryBody(productType, planCode, customerNo))) {
                    (requireActivity() as RepaymentListener).onInquiryReceived(customerNo, planCode, it)
                }
            }
        }
    }

    companion object {
        private const val KEY_TYPE = "PRODUCT_TYPE"
        private const val KEY_OPERATOR = "OPERATOR_CODE"
        private const val KEY_CUSTOMER_NO = "CUSTOMER_NO"

        fun newInstance(productType: String, operatorCode: String, customerNo: String?) = RepaymentInputNumberFragment().apply {
            arguments = bundleOf(KEY_TYPE to productType, KEY_OPERATOR to operatorCode, KEY_CUSTOMER_NO to customerNo)
        }
    }
}
