/*
 * Lists the providers of the product type given to newInstance and hands the tapped one's code to
 * the host through PayLaterWithdrawalListener. It shares showProviders and the coupon list layout
 * with the repayment chooser.
 */
package com.ixrozo.android.paylater.withdrawal.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.paylater.PayLaterViewModel
import com.ixrozo.android.paylater.showProviders
import com.ixrozo.android.paylater.withdrawal.listener.PayLaterWithdrawalListener
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The pay-later providers that a customer withdraws from; one chosen goes to the token's entry. */
class PayLaterWithdrawalChooserFragment : Fragment(R.layout.fragment_coupon_list) {

    private val viewModel: PayLaterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().setTitle(R.string.title_paylater_withdrawal)
        // The host must implement PayLaterWithdrawalListener, or the cast throws
        // ClassCastException when a provider is tapped.
        showProviders(viewModel, requireArguments().getString(KEY_TYPE)!!) { (requireActivity() as PayLaterWithdrawalListener).onOperatorSelected(it.code) }
    }

    companion object {
        private const val KEY_TYPE = "PRODUCT_TYPE"

        fun newInstance(productType: String) = PayLaterWithdrawalChooserFragment().apply { arguments = bundleOf(KEY_TYPE to productType) }
    }
}
