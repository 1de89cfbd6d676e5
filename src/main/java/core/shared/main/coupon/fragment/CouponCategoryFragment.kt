/*
 * Lists coupon bundles for one category, type and operator. The file also holds showRows, the list
 * renderer it shares with MyCouponFragment on the fragment_coupon_list layout. The fragment reads
 * its three codes from its arguments and asks the view model for the plans. Each plan becomes a
 * row of its name and formatted price, and a tap opens the detail where it is bought. showRows
 * observes the loading state and rebuilds the ll_coupons container on each success.
 */
package core.shared.main.coupon.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.coupon.activity.BuyCouponDetailActivity
import com.ixrozo.common.extension.currencyFormat
import core.shared.main.coupon.viewmodel.CouponDetailViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The coupon bundles for sale in a category, type and operator of the products; one opens its
 * detail, where it is bought.
 */
class CouponCategoryFragment : Fragment(R.layout.fragment_coupon_list) {

    private val viewModel: CouponDetailViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The shared layout has an input that this list does not use.
        view.findViewById<View>(R.id.tv_coupon_input).visibility = View.GONE
        // Any code may be null, since newInstance accepts nulls; the view model and the detail
        // intent turn null into an empty string.
        val (category, type, operator) = requireArguments().let { listOf(it.getString(KEY_CATEGORY), it.getString(KEY_TYPE), it.getString(KEY_OPERATOR)) }
        showRows({ viewModel.getCouponPlans(category, type, operator) }) { plan ->
            Triple(plan.name, plan.price.currencyFormat()) {
                startActivity(BuyCouponDetailActivity.createIntent(requireContext(), category.orEmpty(), type.orEmpty(), operator.orEmpty(), plan.code))
            }
        }
    }

    companion object {
        private const val KEY_CATEGORY = "CATEGORY_CODE"
        private const val KEY_TYPE = "TYPE_CODE"
        private const val KEY_OPERATOR = "OPERATOR_CODE"

        fun newInstance(categoryCode: String?, typeCode: String?, operatorCode: String?) = CouponCategoryFragment().apply {
            arguments = bundleOf(KEY_CATEGORY to categoryCode, KEY_TYPE to typeCode, KEY_OPERATOR to operatorCode)
        }
    }
}

/**
 * Lists what [load] brings in the layout's rows, each as its title, caption and tap; a failure
 * offers to load again.
 */
internal fun <T> Fragment.showRows(load: () -> LiveData<Resource<List<T>>>, row: (T) -> Triple<String, String, () -> Unit>) {
    // requireView must be a ViewGroup, because the loading and error views are placed in it, and
    // it must contain ll_coupons and tv_coupon_empty.
    val parent = requireView() as ViewGroup
    load().observe(viewLifecycleOwner, Observer {
        when (it) {
            is Resource.Loading -> parent.showLoading(R.layout.layout_loading_default_list)
            is Resource.Failure -> {
                parent.hideLoading()
                // Retry calls showRows again, which calls load again for a fresh request and
                // observes its new LiveData.
                parent.showError { onRetry { showRows(load, row) } }
            }
            is Resource.Success -> {
                parent.hideLoading()
                val list = parent.findViewById<LinearLayout>(R.id.ll_coupons)
                // Cleared first, so a later success replaces the rows instead of adding to them.
                list.removeAllViews()
                // The empty label shows only for an empty list; otherwise it stays hidden and the
                // rows fill the container.
                parent.findViewById<TextView>(R.id.tv_coupon_empty).visibility = if (it.data.isEmpty()) View.VISIBLE else View.GONE
                it.data.map(row).forEach { (title, caption, open) ->
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_recharge_row, list, false).apply {
                        findViewById<TextView>(R.id.tv_row_title).text = title
                        findViewById<TextView>(R.id.tv_row_caption).text = caption
                        setOnClickListener { open() }
                        // Attached here, because the inflate call only used the container for
                        // layout parameters.
                        list.addView(this)
                    }
                }
            }
        }
    })
}
