package lib.mobile.app.feature.billing.presentation.model

import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

/** A row of a bill's detail: a label and its value. */
data class BillingDetailItem(val label: String, val info: String)

/** What a bill's header shows. */
data class BillingHeaderViewModel(val metaHeaderItems: List<MetaHeaderItem>?)
