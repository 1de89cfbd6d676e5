/*
 * Lists the coupons that the agent holds through showRows on the shared coupon list layout. Each
 * row shows the coupon's title and a caption of its count, such as 3 kupon for a quantity of 3,
 * and a tap opens its detail.
 */
package core.shared.main.coupon.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.coupon.activity.MyCouponDetailActivity
import core.shared.main.coupon.viewmodel.CouponDetailViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The coupons that the agent holds, with how many are left; one opens its detail.
 */
class MyCouponFragment : Fragment(R.layout.fragment_coupon_list) {

    private val viewModel: CouponDetailViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.tv_coupon_input).visibility = View.GONE
        // Replaces the layout's empty label with the text for holding no coupons.
        view.findViewById<TextView>(R.id.tv_coupon_empty).setText(R.string.label_my_coupon_empty)
        showRows({ viewModel.getMyCoupons() }) { coupon ->
            Triple(coupon.title, "${coupon.quantity} kupon") { startActivity(MyCouponDetailActivity.newIntent(requireContext(), coupon)) }
        }
    }

    companion object {
        fun newInstance() = MyCouponFragment()
    }
}
