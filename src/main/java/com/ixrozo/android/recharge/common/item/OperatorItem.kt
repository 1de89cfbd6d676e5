package com.ixrozo.android.recharge.common.item

import com.ixrozo.android.base.presentation.item.MetaItem

/** An operator row; a tap hands [onClick] its code. */
class OperatorItem(val code: String, val name: String, val image: String?, val onClick: (String) -> Unit) : MetaItem
