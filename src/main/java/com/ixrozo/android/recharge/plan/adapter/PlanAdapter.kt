/*
 * Shows plan rows through RowAdapter and adds nothing of its own.
 */
package com.ixrozo.android.recharge.plan.adapter

import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.recharge.common.adapter.RowAdapter

class PlanAdapter(items: MutableList<MetaItem>) : RowAdapter(items)
