/*
 * Order header that shows an order id, a status badge and a creation date, and forwards taps on
 * the copy icon to a caller's lambda. Every setter looks up its view through the cached finder and
 * does nothing if the id is absent from the layout.
 */
package com.ixrozo.design.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import n.j.c.c.ViewUtils
import n.j.f.R

class OrderHeaderComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        ViewUtils.inflate(this, R.layout.order_header_component, true)
    }

    /**
     * The label is joined to the id with no separator, so a label of "No. " and an id of "A1"
     * display "No. A1"; any spacing must be in the label.
     */
    fun setOrderId(orderId: String, orderIdText: String = resources.getString(R.string.label_order_id)) {
        findCachedViewById(R.id.tv_order_id)?.apply {
            (this as TextView).text = "$orderIdText$orderId"
        }
    }

    /**
     * The background argument is a drawable resource id, not a color value.
     */
    fun setStatus(text: String, background: Int) {
        findCachedViewById(R.id.tv_status)?.apply {
            (this as TextView).text = text
        }
        findCachedViewById(R.id.tv_status)?.apply {
            setBackgroundResource(background)
        }
    }

    fun setCopyClickListener(func: () -> Unit) {
        findCachedViewById(R.id.iv_copy)?.apply {
            (this as ImageView).setOnClickListener(CopyClickListener(func = func))
        }
    }

    fun setOrderCreatedDate(createdDate: String) {
        findCachedViewById(R.id.tv_order_created_date)?.apply {
            (this as TextView).text = createdDate
        }
    }

    private class CopyClickListener(val func: () -> Unit) : OnClickListener {
        override fun onClick(p0: View) {
            func()
        }

    }

    private var viewCache: HashMap<Int, View>? = null
    internal fun findCachedViewById(id: Int): View? = viewCache.orCreate()[id] ?: findViewById<View>(id)?.also { viewCache.orCreate()[id] = it }
    private inline fun HashMap<Int, View>?.orCreate(): HashMap<Int, View> = this ?: HashMap<Int, View>().also { viewCache = it }
}
