package com.ixrozo.android.recharge.plan.item

import com.ixrozo.android.base.presentation.item.MetaItem

/** A plan row; a tap on an [available] one hands [onClick] its code. */
class PlanItem(
    val code: String, val name: String, val price: Double, val sellingPrice: Double, val status: String,
    val available: Boolean, val onClick: (String) -> Unit
) : MetaItem
