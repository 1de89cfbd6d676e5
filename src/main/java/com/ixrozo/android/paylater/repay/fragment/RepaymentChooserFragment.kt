/*
 * Lists the providers of the product type given to newInstance. When one is tapped, its code goes
 * to the host activity through RepaymentListener.
 */
package com.ixrozo.android.paylater.repay.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.paylater.PayLaterViewModel
import com.ixrozo.android.paylater.repay.listener.RepaymentListener
import com.ixrozo.android.paylater.showProviders
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The pay-later providers whose bills a customer repays here; one chosen goes to the customer's number. */
class RepaymentChooserFragment : Fragment(R.layout.fragment_coupon_list) {

    private val viewModel: PayLaterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().setTitle(R.string.title_paylater_repayment)
        // The host activity must implement RepaymentListener, or the cast throws
        // ClassCastException on tap. KEY_TYPE must be set, as newInstance does, or !! throws.
        showProviders(viewModel, requireArguments().getString(KEY_TYPE)!!) { (requireActivity() as RepaymentListener).onOperatorSelected(it.code) }
    }

    companion object {
        private const val KEY_TYPE = "PRODUCT_TYPE"

        fun newInstance(productType: String) = RepaymentChooserFragment().apply { arguments = bundleOf(KEY_TYPE to productType) }
    }
}
