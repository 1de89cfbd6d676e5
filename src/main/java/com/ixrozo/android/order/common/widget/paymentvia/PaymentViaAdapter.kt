/*
 * Shows a row of logo images, loading each from its address with Glide. The adapter works on the
 * caller's own mutable list, and clearItems and addAll change that list and then redraw every row.
 */
package com.ixrozo.android.order.common.widget.paymentvia

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** The logos of the places where a pay code is taken, by their image addresses. */
class PaymentViaAdapter(private val logos: MutableList<String>) : RecyclerView.Adapter<PaymentViaAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun clearItems() {
        logos.clear()
        notifyDataSetChanged()
    }

    fun addAll(list: List<String>) {
        logos.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Each cell is a bare ImageView 48 dp square. At a density of 2.0 that is 96 pixels, and toInt
     * drops any fraction.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        val size = (48 * resources.displayMetrics.density).toInt()
        layoutParams = ViewGroup.LayoutParams(size, size)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.image.context).load(logos[position]).into(holder.image)
    }

    override fun getItemCount() = logos.size
}
