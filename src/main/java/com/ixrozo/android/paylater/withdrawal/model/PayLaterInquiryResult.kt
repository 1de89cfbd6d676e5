package com.ixrozo.android.paylater.withdrawal.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A pay-later withdrawal that a customer asked for (found by its token or QR code): who, how much,
 * from which provider.
 */
data class PayLaterInquiryResult(
    val transactionId: String?, val token: String, val customerName: String, val amount: Double, val providerName: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(transactionId, token, customerName, providerName).forEach(dest::writeString)
        dest.writeDouble(amount)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PayLaterInquiryResult> {
        override fun createFromParcel(source: Parcel): PayLaterInquiryResult {
            val v = List(4) { source.readString() }
            return PayLaterInquiryResult(v[0], v[1]!!, v[2]!!, source.readDouble(), v[3]!!)
        }

        override fun newArray(size: Int) = arrayOfNulls<PayLaterInquiryResult>(size)
    }
}
