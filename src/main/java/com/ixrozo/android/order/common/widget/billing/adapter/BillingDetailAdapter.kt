package com.ixrozo.android.order.common.widget.billing.adapter

import com.ixrozo.android.order.common.widget.metaheader.adapter.MetaRowAdapter
import lib.mobile.app.feature.billing.presentation.model.BillingDetailItem

/** A bill's detail rows. */
class BillingDetailAdapter(items: List<BillingDetailItem>) : MetaRowAdapter(items.map { it.label to it.info })
