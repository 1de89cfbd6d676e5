/*
 * Binds lists into item_order_list cards through a shared base adapter that shows either its rows
 * or a single empty-state card, never both at once. Subclasses only fill a row's texts in bind.
 * The base decides the row count, the view type and the layout, and sends each bind either to the
 * empty-state views or to bind. setItems, showEmptyState and clear each replace the whole content
 * and redraw every row. The address and coupon subclasses keep their tap handlers in fields that
 * do nothing until a screen sets them.
 */
package com.ixrozo.android.shop.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.list.state.EmptyStateModel
import com.ixrozo.android.shop.model.Address
import com.ixrozo.android.shop.model.Coupon

/** Rows of item_order_list (title and amount over a text and an action), or one empty-state row. */
abstract class ShopRowAdapter<T> : RecyclerView.Adapter<ShopRowAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    protected val rows = mutableListOf<T>()
    /**
     * When set, the adapter shows only this one card instead of rows. setItems and clear reset it,
     * so whichever of the three calls came last decides what is shown.
     */
    private var empty: EmptyStateModel? = null

    fun clear() {
        rows.clear()
        empty = null
        notifyDataSetChanged()
    }

    fun clearItems() = clear()

    fun setItems(items: List<T>) {
        rows.clear()
        rows.addAll(items)
        empty = null
        notifyDataSetChanged()
    }

    fun showEmptyState(model: EmptyStateModel) {
        rows.clear()
        empty = model
        notifyDataSetChanged()
    }

    abstract fun bind(view: View, row: T)

    /**
     * Example: after setItems with three rows the count is 3. After showEmptyState it is 1,
     * because rows were cleared and the card stands alone.
     */
    override fun getItemCount() = if (empty != null) 1 else rows.size

    override fun getItemViewType(position: Int) = if (empty != null) 1 else 0

    /**
     * View type 0 (rows) gets item_order_list and type 1 (empty state) gets item_empty_state, so
     * bind always sees the row layout's ids.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == 0) R.layout.item_order_list else R.layout.item_empty_state, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        empty?.let {
            view.findViewById<ImageView>(R.id.iv_empty_image).setImageResource(it.imageRes)
            view.findViewById<TextView>(R.id.tv_empty_title).setText(it.title)
            view.findViewById<TextView>(R.id.tv_empty_description).setText(it.description)
            // Returns before bind, because in the empty state rows is empty and rows[position]
            // would fail.
            return
        }
        bind(view, rows[position])
    }

    /** A text of the row; with [onClick] it is the row's action, else a tap on it is the row's. */
    protected fun View.text(id: Int, text: String, onClick: (() -> Unit)? = null) = findViewById<TextView>(id).run {
        this.text = text
        // A null onClick removes any listener left from an earlier bind of this recycled view.
        // isClickable false then lets the tap reach the row's own listener.
        setOnClickListener(onClick?.let { { _: View -> it() } })
        isClickable = onClick != null
    }
}

/** The agent's other addresses: a tap makes one active, its action edits or deletes it. */
class AddressAdapter : ShopRowAdapter<Address>() {
    /**
     * Both handlers do nothing until the screen sets them, so taps before then are ignored.
     */
    private var onSelect: (Address) -> Unit = {}
    private var onDelete: (Address) -> Unit = {}

    fun setOnSelectListener(listener: (Address) -> Unit) {
        onSelect = listener
    }

    fun setOnDeleteListener(listener: (Address) -> Unit) {
        onDelete = listener
    }

    override fun bind(view: View, row: Address) {
        view.text(R.id.tv_order_title, row.label)
        view.text(R.id.tv_order_amount, row.recipientPhone)
        view.text(R.id.tv_order_subtitle, row.fullAddress)
        view.text(R.id.tv_order_status, view.context.getString(if (row.isEditable) R.string.label_edit else R.string.label_delete)) { onDelete(row) }
        view.setOnClickListener { onSelect(row) }
    }
}

/** The coupons that the agent may use: a tap opens one, its action uses it. */
class CouponAdapter : ShopRowAdapter<Coupon>() {
    private var onCoupon: (Coupon) -> Unit = {}
    private var onUse: (Coupon) -> Unit = {}

    fun setOnCouponClick(listener: (Coupon) -> Unit) {
        onCoupon = listener
    }

    fun setOnUseClick(listener: (Coupon) -> Unit) {
        onUse = listener
    }

    override fun bind(view: View, row: Coupon) {
        view.text(R.id.tv_order_title, row.title)
        view.text(R.id.tv_order_amount, row.code)
        view.text(R.id.tv_order_subtitle, row.description)
        view.text(R.id.tv_order_status, view.context.getString(R.string.label_use_coupon)) { onUse(row) }
        view.setOnClickListener { onCoupon(row) }
    }
}
