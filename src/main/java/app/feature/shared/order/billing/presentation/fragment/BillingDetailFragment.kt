/*
 * Shows a bill passed in through the fragment's arguments. The layout's toolbar becomes the
 * activity's action bar, then the header rows and the detail rows go to their two custom views.
 * Create the fragment with newInstance, which stores the bill under the one key that onViewCreated
 * reads back.
 */
package app.feature.shared.order.billing.presentation.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.feature.shared.order.billing.presentation.model.BillingDetail
import com.ixrozo.android.R
import com.ixrozo.android.order.common.widget.billing.BillingDetailCustomView
import com.ixrozo.android.order.common.widget.billing.BillingHeaderCustomView
import lib.mobile.app.feature.billing.presentation.model.BillingHeaderViewModel

/** An order's bill: its header rows, then its detail rows. */
class BillingDetailFragment : Fragment(R.layout.fragment_billing_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as AppCompatActivity).run {
            // The host has to be an AppCompatActivity for the toolbar to become its action bar.
            setSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        }
        // The !! needs a BillingDetail stored under KEY_BILLING, which newInstance puts there.
        val billing = requireArguments().getParcelable<BillingDetail>(KEY_BILLING)!!
        view.findViewById<BillingHeaderCustomView>(R.id.billing_header).setOrderDetailMetaHeader(BillingHeaderViewModel(billing.header))
        view.findViewById<BillingDetailCustomView>(R.id.billing_detail).setOrderDetailMetaDetail(billing.details)
    }

    companion object {
        private const val KEY_BILLING = "ORDER_BILLING_DETAIL"

        fun newInstance(billing: BillingDetail) = BillingDetailFragment().apply { arguments = bundleOf(KEY_BILLING to billing) }
    }
}
