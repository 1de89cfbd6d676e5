/*
 * Hands a tapped order item's view entity to the list's owner.
 */
package com.ixrozo.android.widget

import com.ixrozo.android.selfhelp.entity.OrderItemViewEntity

interface ItemClickListener {
    fun onItemClick(orderItemViewEntity: OrderItemViewEntity)
}
