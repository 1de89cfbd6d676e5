/*
 * Shows chip card rows through RowAdapter, which draws a ChipBalanceItem as its name over its
 * number with no tap action.
 */
package com.ixrozo.android.recharge.chipbalance.adapter

import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.recharge.common.adapter.RowAdapter

class ChipBalanceAdapter(items: MutableList<MetaItem>) : RowAdapter(items)
