package com.ixrozo.android.send.model

/** A shipment as its detail shows it; [tracks] newest first. */
class OrderDetail(
    val id: String = "",
    val orderId: String = "",
    val createdAt: String = "",
    val status: String = "",
    val receiptNumber: String? = null,
    val courierName: String = "",
    val senderName: String = "",
    val senderAddress: String = "",
    val receiverName: String = "",
    val receiverAddress: String = "",
    val amount: Double = 0.0,
    val tracks: List<TrackItem>? = null,
    val cancelReason: String? = null
)

/** One step of a shipment's way; [date] in ISO 8601. */
class TrackItem(val title: String = "", val description: String = "", val date: String = "")
