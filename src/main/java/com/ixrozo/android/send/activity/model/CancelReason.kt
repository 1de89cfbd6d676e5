package com.ixrozo.android.send.activity.model

/** Why a shipment is cancelled, as the server lists them. */
class CancelReason(private val id: Int = 0, val name: String = "") {
    fun getReasonId() = id
}
