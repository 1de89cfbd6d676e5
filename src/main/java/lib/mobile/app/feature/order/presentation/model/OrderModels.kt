package lib.mobile.app.feature.order.presentation.model

/** A row of an order's header or reference: a label and what it holds; [type] is how to show it ("text"). */
data class MetaHeaderItem(val label: String, val info: String, val type: String = "text")

/** An order's lines with their total, as its items card shows them. */
data class OrderDetailMeta(val items: List<MetaHeaderItem>, val total: Double)

/** An order's header: its id, when it was made, and its state as the server names it. */
class OrderHeaderViewModel(val orderId: String, val createdDate: org.joda.time.DateTime, val status: String)
