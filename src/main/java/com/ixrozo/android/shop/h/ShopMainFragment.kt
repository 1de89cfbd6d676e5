/*
 * Builds the shop tab's content as one list of tappable rows under a base tab fragment. Each time
 * a tab is shown, the list is first reset to that tab's fixed rows. The fragment then observes the
 * view model's data and appends rows for each success. Every observer is stamped with a tab index
 * and a showing counter. Results for a tab that is no longer shown, or from an earlier showing,
 * are therefore dropped. Every row opens another shop screen.
 */
package com.ixrozo.android.shop.h

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.activity.ShopBannerProductActivity
import com.ixrozo.android.shop.activity.ShopCartActivity
import com.ixrozo.android.shop.activity.ShopOnboardingActivity
import com.ixrozo.android.shop.activity.ShopOrderDetailActivity
import com.ixrozo.android.shop.activity.ShopPaymentListActivity
import com.ixrozo.android.shop.activity.ShopProductsActivity
import com.ixrozo.android.shop.activity.ShopRowAdapter
import n.j.b.o.e.HomeTabFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The wholesale shop tab: the search, the cart, the promotions and the categories (first the
 * delivery address, for an agent without one); and the shop's payments and orders.
 */
class ShopMainFragment : HomeTabFragment(R.string.title_shop, listOf(R.string.tab_shop_catalogue, R.string.tab_shop_payments)) {

    private val viewModel: ShopViewModel by viewModel()
    private val adapter = RowAdapter()
    private var shownTab = -1
    /**
     * Counts showings so that load can tell a current observer from one registered during an
     * earlier showing.
     */
    private var shown = 0

    override fun content(tab: Int): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = RecyclerView(requireContext()).apply {
            id = R.id.rv_shop_main
            layoutManager = LinearLayoutManager(context)
            adapter = this@ShopMainFragment.adapter
        }
        (view as LinearLayout).addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        super.onViewCreated(view, savedInstanceState)
        // opened as the shop's own screen, the argument is the tab to show
        arguments?.getInt(KEY_NAV_INDEX)?.takeIf { it in 0..1 }?.let { selectTab(it) }
    }

    override fun onDestroyView() {
        // The adapter is a field and outlives the view, so detaching it here keeps it from holding
        // on to the destroyed RecyclerView.
        view?.findViewById<RecyclerView>(R.id.rv_shop_main)?.adapter = null
        super.onDestroyView()
    }

    override fun onTabShown(tab: Int) {
        shownTab = tab
        shown++
        val context = requireContext()
        val fixed = if (tab == 0) listOf(
            Row(getString(R.string.label_shop_search), getString(R.string.label_shop_search_description)) {
                startActivity(ShopProductsActivity.createIntent(context))
            },
            Row(getString(R.string.title_cart), getString(R.string.label_shop_cart_description)) {
                startActivity(ShopCartActivity.createIntent(context))
            }
        ) else listOf(
            Row(getString(R.string.title_shop_payments), getString(R.string.label_shop_payments_description)) {
                startActivity(ShopPaymentListActivity.newIntent(context, 1))
            }
        )
        // Replaces whatever an earlier showing had appended, including an empty state.
        adapter.setItems(fixed)
        // The payments tab loads only the first page of orders; the loads below run only for the
        // catalogue tab.
        if (tab != 0) return load(viewModel.getOrders(1), tab) { orders ->
            orders.map { Row("${it.warehouseName} #${it.id}", it.statusLabel) { startActivity(ShopOrderDetailActivity.createIntent(context, it.id.toString())) } }
        }
        // An agent with addresses gets no row here; an agent without one gets a single row that
        // starts onboarding.
        load(viewModel.fetchShopList(), tab) { addresses ->
            if (addresses.isNotEmpty()) emptyList()
            else listOf(Row(getString(R.string.label_set_delivery_address), getString(R.string.label_shop_start_description)) {
                startActivity(ShopOnboardingActivity.createIntent(context, false))
            })
        }
        // These rows are appended in the order the results arrive, not in the order of the calls.
        load(viewModel.banners(), tab) { banners ->
            banners.map { Row(it.title, getString(R.string.label_promo)) { startActivity(ShopBannerProductActivity.launch(context, it.id, it.title)) } }
        }
        load(viewModel.categories(), tab) { categories ->
            categories.map { Row(it.name, getString(R.string.label_shop_category)) { startActivity(ShopProductsActivity.createIntent(context, it.id, it.name)) } }
        }
    }

    /** Adds the rows that [data] comes to, while [tab] is still shown (and shown no second time since). */
    private fun <T> load(data: LiveData<Resource<T>>, tab: Int, rows: (T) -> List<Row>) = shown.let { showing ->
        data.observe(viewLifecycleOwner) {
            // Results that arrive after the view is gone, or when the view has no tv_tab_content,
            // are ignored.
            val message = view?.findViewById<TextView>(R.id.tv_tab_content) ?: return@observe
            // Example: catalogue shown (shown 1), payments (2), catalogue again (3). Observers
            // from the first showing compare 3 with 1 and stop adding rows.
            if (shownTab != tab || shown != showing) return@observe
            when (it) {
                is Resource.Success -> adapter.add(rows(it.data))
                is Resource.Failure -> message.text = getString(R.string.error_general)
                is Resource.Loading -> Unit
            }
        }
    }

    private class Row(val title: String, val subtitle: String, val onClick: () -> Unit)

    private class RowAdapter : ShopRowAdapter<Row>() {
        /**
         * rows + items builds a new list before setItems clears rows, so earlier rows are kept.
         */
        fun add(items: List<Row>) = setItems(rows + items)

        override fun bind(view: View, row: Row) {
            view.text(R.id.tv_order_title, row.title)
            view.text(R.id.tv_order_amount, "")
            view.text(R.id.tv_order_subtitle, row.subtitle)
            // Each text is set without an action, so a tap anywhere on the card reaches the row's
            // own listener.
            view.text(R.id.tv_order_status, "›")
            view.setOnClickListener { row.onClick() }
        }
    }

    companion object {
        fun newInstance(navIndex: Int) = ShopMainFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
