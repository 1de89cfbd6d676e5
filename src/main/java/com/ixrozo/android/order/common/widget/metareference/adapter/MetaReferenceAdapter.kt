package com.ixrozo.android.order.common.widget.metareference.adapter

import com.ixrozo.android.order.common.widget.metaheader.adapter.MetaRowAdapter
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

/** An order's reference rows (serial numbers, tokens). */
class MetaReferenceAdapter(items: List<MetaHeaderItem>) : MetaRowAdapter(items.map { it.label to it.info })
