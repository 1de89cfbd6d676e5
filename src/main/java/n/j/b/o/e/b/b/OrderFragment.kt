/*
 * Builds the order tab with two inner tabs: tab 0 lists page 1 of the orders, and tab 1 shows this
 * month's wallet. A RecyclerView is added under the base layout before super.onViewCreated runs.
 * The base class's selectTab then shows content, a loading text, and calls onTabShown. onTabShown
 * empties the list and observes the matching view model data. shownTab makes each observer drop
 * results once the other tab is on screen.
 */
package n.j.b.o.e.b.b

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailFromListActivity
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.b.o.e.HomeTabFragment
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.core.app.order.detail.presentation.fragment.OrderDetailFragment
import shared.core.app.order.list.OrderListViewModel

/**
 * The order tab: the agent's orders, each opening its detail, and the balance with its movements
 * of this month.
 */
class OrderFragment : HomeTabFragment(R.string.title_order, listOf(R.string.tab_order_list, R.string.tab_order_wallet)) {

    /**
     * One view model serves both tabs.
     */
    private val viewModel: OrderListViewModel by viewModel()
    /**
     * -1 means no tab shown yet; it is updated on each onTabShown and checked by every observer.
     */
    private var shownTab = -1

    /**
     * The same loading text for both tabs, shown on each tab switch until a result replaces it.
     */
    override fun content(tab: Int): CharSequence = getString(R.string.label_order_loading)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list is built in code and takes height 0 with weight 1, so it fills the space left
        // below the base layout.
        val list = RecyclerView(requireContext()).apply {
            id = R.id.rv_order_list
            layoutManager = LinearLayoutManager(context)
        }
        (view as LinearLayout).addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // super must run after the list is added, because the base class's selectTab reaches
        // onTabShown, which looks up rv_order_list.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onTabShown(tab: Int) {
        // Without a view there is nothing to fill, so nothing is loaded.
        val view = view ?: return
        shownTab = tab
        val list = view.findViewById<RecyclerView>(R.id.rv_order_list)
        val message = view.findViewById<TextView>(R.id.tv_tab_content)
        // Clears the old tab's rows at once, so they don't stay on screen while the new tab loads.
        list.adapter = null
        // Each visit to tab 0 calls getOrders(1) again and adds a new observer, so only the first
        // page is ever requested.
        if (tab == 0) viewModel.getOrders(1).observe(viewLifecycleOwner, Observer {
            // A result that arrives after the user moved to the wallet tab is ignored.
            if (shownTab != 0) return@Observer
            when (it) {
                is Resource.Success -> {
                    // An empty order list shows the empty message; otherwise the message line is
                    // cleared.
                    message.text = if (it.data.items.isEmpty()) getString(R.string.empty_order) else ""
                    list.adapter = RowAdapter(it.data.items.map { order ->
                        Row(order.productName, "${order.id} · ${date(order.createdAt)}", "Rp " + CurrencyFormatter.format(order.total), statusLabel(order.status)) {
                            startActivity(OrderDetailFromListActivity.newIntent(requireContext(), order.id))
                        }
                    })
                }
                is Resource.Failure -> message.text = getString(R.string.error_general)
                is Resource.Loading -> Unit
            }
        }) else {
            // Calendar.MONTH counts from 0, so 1 is added: March gives 2 + 1 = 3. The month and
            // year come from the device's current time.
            val now = Calendar.getInstance()
            // Asks for the wallet of the current month and year, again on each visit to tab 1.
            viewModel.getWallet(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)).observe(viewLifecycleOwner, Observer {
                // Drops a wallet result once the orders tab is shown again.
                if (shownTab != 1) return@Observer
                when (it) {
                    is Resource.Success -> {
                        val wallet = it.data
                        // The summary line holds the balance, the total in and the total out. When
                        // the history is empty, the empty message is appended after a blank line.
                        message.text = getString(R.string.label_wallet_summary, CurrencyFormatter.format(wallet.balance),
                            CurrencyFormatter.format(wallet.summary.totalIn), CurrencyFormatter.format(wallet.summary.totalOut)) +
                                if (wallet.history.items.isEmpty()) "\n\n" + getString(R.string.empty_wallet_transaction) else ""
                        // The sign is taken from the amount and the digits from its absolute
                        // value: -2500 gives "-Rp " plus the formatted 2500, and zero or more
                        // gives "+Rp ". The status column holds the running balance, and wallet
                        // rows have no click action.
                        list.adapter = RowAdapter(wallet.history.items.map { move ->
                            Row(move.description, date(move.date), (if (move.amount < 0) "-Rp " else "+Rp ") + CurrencyFormatter.format(Math.abs(move.amount)),
                                "Saldo Rp " + CurrencyFormatter.format(move.balance), null)
                        })
                    }
                    is Resource.Failure -> message.text = getString(R.string.error_general)
                    is Resource.Loading -> Unit
                }
            })
        }
    }

    /**
     * Uses the order detail's date format, so the list and the detail show dates alike.
     */
    private fun date(iso: String) = OrderDetailFragment.date(iso)

    /**
     * Maps a status code to its text through the same resource lookup as the detail screen.
     */
    private fun statusLabel(status: String) = getString(OrderDetailFragment.statusText(status))

    /** A row of either list: what, when (or which), how much, and its state; [onClick] opens it. */
    private class Row(val title: String, val subtitle: String, val amount: String, val status: String, val onClick: (() -> Unit)?)

    /**
     * Holds a fixed list of rows; every result builds a new adapter instead of changing this one.
     */
    private class RowAdapter(private val rows: List<Row>) : RecyclerView.Adapter<RowAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_list, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            with(holder.itemView) {
                findViewById<TextView>(R.id.tv_order_title).text = row.title
                findViewById<TextView>(R.id.tv_order_subtitle).text = row.subtitle
                findViewById<TextView>(R.id.tv_order_amount).text = row.amount
                findViewById<TextView>(R.id.tv_order_status).text = row.status
                // A row with a null onClick still gets a listener, but tapping it does nothing.
                setOnClickListener { row.onClick?.invoke() }
            }
        }

        // The count is the size of the list given at construction.
        override fun getItemCount() = rows.size
    }

    companion object {
        /**
         * Stores the nav index under the base class's KEY_NAV_INDEX.
         */
        fun newInstance(navIndex: Int) = OrderFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
