/*
 * Shows the withdrawal given in the arguments and submits its token when the button is pressed. On
 * success it shows the amount paid out in a long toast and finishes the activity.
 */
package com.ixrozo.android.paylater.withdrawal.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.paylater.PayLaterViewModel
import com.ixrozo.android.paylater.follow
import com.ixrozo.android.paylater.withdrawal.model.PayLaterInquiryResult
import com.ixrozo.common.extension.currencyFormat
import org.koin.androidx.viewmodel.ext.android.viewModel

/** A customer's withdrawal as found: paid out in cash by the agent once confirmed. */
class PayLaterInquiryFragment : Fragment(R.layout.fragment_paylater_inquiry) {

    private val viewModel: PayLaterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both the token and the inquiry result must be in the arguments, as newInstance puts
        // them, or !! throws. The token submitted is this argument, not the result's token field.
        val token = requireArguments().getString(KEY_TOKEN)!!
        val entity = requireArguments().getParcelable<PayLaterInquiryResult>(KEY_ENTITY)!!
        requireActivity().setTitle(R.string.title_paylater_withdrawal)
        view.findViewById<TextView>(R.id.tv_paylater_detail).text =
            getString(R.string.label_paylater_withdrawal_detail, entity.customerName, entity.providerName, entity.amount.currencyFormat())
        view.findViewById<TextView>(R.id.btn_paylater_submit).apply {
            setText(R.string.button_paylater_withdraw)
            setOnClickListener {
                // A failed submission shows its error through follow's default and keeps the
                // screen, so the button can be pressed again. Each press makes a new request with
                // its own loading dialog.
                follow(viewModel.submitWithdrawal(token)) {
                    Toast.makeText(requireContext(), getString(R.string.message_paylater_withdrawn, entity.amount.currencyFormat()), Toast.LENGTH_LONG).show()
                    requireActivity().finish()
                }
            }
        }
    }

    companion object {
        private const val KEY_TOKEN = "TOKEN"
        private const val KEY_ENTITY = "ENTITY"

        fun newInstance(token: String, entity: PayLaterInquiryResult) = PayLaterInquiryFragment().apply {
            arguments = bundleOf(KEY_TOKEN to token, KEY_ENTITY to entity)
        }
    }
}
