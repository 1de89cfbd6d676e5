/*
 * Lists an operator's plans in a RecyclerView and lets a tap change a plan's selling price. The
 * screen fills the list with clearItems and addItems, then calls setState, whose
 * notifyDataSetChanged is what redraws the rows. A tap opens the price entry screen through
 * ActivityLauncher. A positive price it returns is sent with CashierApi.updateOperatorPlan before
 * the row shows it. The state field decides both the row count and the view type, so the list
 * shows either every plan or one loading or error row.
 */
package com.ixrozo.android.recharge.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.modules.pos.product.list.ui.ppob.adapter.item.OperatorPriceItem
import com.ixrozo.android.R
import com.ixrozo.android.pos.cashier.activity.CashierPPOBRecordOperatorActivity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.common.error.http.ExtendableIoError
import com.ixrozo.common.extension.formatCurrency
import com.ixrozo.data.pos.CashierApi
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * An operator's plans with the agent's selling prices; a tap asks for a new selling price of the
 * plan and saves it. [setState] 1 shows loading, 2 an error with retry.
 */
class OperatorPriceAdapter(private val items: MutableList<OperatorPriceItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    private val api: CashierApi by inject()
    /**
     * 0 shows the plans, 1 a loading row and any other value the error row; the retry button is
     * wired only for 2.
     */
    private var state = 0
    private var onRetry: () -> Unit = {}

    /**
     * Neither this nor addItems notifies the adapter, so a change shows only once setState or
     * another notify call follows.
     */
    fun clearItems() = items.clear()

    fun addItems(list: List<OperatorPriceItem>) {
        items.addAll(list)
    }

    fun setState(state: Int) {
        this.state = state
        notifyDataSetChanged()
    }

    fun setOnRetryClick(action: () -> Unit) {
        onRetry = action
    }

    /**
     * Every position gets the current state as its view type, so a change of state makes
     * RecyclerView inflate the matching layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = state

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.item_pos_choose
            1 -> R.layout.item_pos_loading
            else -> R.layout.layout_state_error
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (state == 2) view.findViewById<Button>(R.id.btn_state_retry).setOnClickListener { onRetry() }
        // Only the plan layout has the name, price and stock views looked up below, so the loading
        // and error layouts stop here.
        if (state != 0) return
        val item = items[position]
        view.findViewById<TextView>(R.id.tv_item_name).text = item.name
        view.findViewById<TextView>(R.id.tv_item_price).text = "Rp ${item.price.formatCurrency()}"
        view.findViewById<TextView>(R.id.tv_item_stock).text = item.description
        view.setOnClickListener { askPrice(it, item) }
    }

    private fun askPrice(view: View, item: OperatorPriceItem) {
        // The row's context is cast to Activity because the launcher and the toast need one; a
        // context that is not an Activity throws ClassCastException.
        val activity = view.context as Activity
        val intent = CashierPPOBRecordOperatorActivity.createIntent(
            activity, item.name, "Rp ${item.originalPrice.formatCurrency()}", item.operatorCode.orEmpty(), item.code
        )
        ActivityLauncher.launch(activity, intent, REQUEST_PRICE) {
            onResult { _, resultCode, data ->
                val price = data?.getLongExtra("price", 0L) ?: 0L
                // A cancelled screen, a missing extra or a price of zero or less ends here without
                // a server call; for example, RESULT_OK with price 0 is ignored.
                if (resultCode != Activity.RESULT_OK || price <= 0) return@onResult
                // The call runs on the IO scheduler and reports on the main thread, where the row
                // can be changed and a toast shown.
                api.updateOperatorPlan(item.operatorCode.orEmpty(), item.code, mapOf("price" to price))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The row changes only after the server accepts. A price of 15000 becomes
                        // 15000.0 on the item and is drawn as Rp plus its formatted value on the
                        // next bind.
                        item.price = price.toDouble()
                        notifyDataSetChanged()
                    }, { error ->
                        val message = (error as? ExtendableIoError)?.errorMessage ?: activity.getString(R.string.error_general)
                        // An ExtendableIoError shows its own message and any other failure the
                        // general error text; the item keeps its old price.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    })
            }
        }
    }

    /**
     * Loading and error show exactly one row; state 0 with no items shows none.
     */
    override fun getItemCount() = if (state != 0) 1 else items.size

    companion object {
        private const val REQUEST_PRICE = 10006
    }
}
