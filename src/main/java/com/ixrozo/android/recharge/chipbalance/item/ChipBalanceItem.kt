package com.ixrozo.android.recharge.chipbalance.item

import com.ixrozo.android.base.presentation.item.MetaItem

/** A chip card's row: its name and number. */
class ChipBalanceItem(val cardName: String, val subscriptionNumber: String?, val cardThumbnailUrl: String?, val cardThumbnailDrawableResId: Int) : MetaItem
