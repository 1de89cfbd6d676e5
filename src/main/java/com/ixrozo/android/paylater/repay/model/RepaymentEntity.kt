/*
 * Carries a found bill between screens as a Parcelable.
 */
package com.ixrozo.android.paylater.repay.model

import android.os.Parcel
import android.os.Parcelable

/** A customer's pay-later bill to repay: who, how much, until when. */
data class RepaymentEntity(
    val token: String, val customerNo: String, val customerName: String, val amount: Double, val dueDate: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The four strings are written first and the amount last, and createFromParcel reads them
        // back in that same order. dueDate, the fourth string, is the only one kept nullable; the
        // other three fail on !! if null.
        listOf(token, customerNo, customerName, dueDate).forEach(dest::writeString)
        dest.writeDouble(amount)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RepaymentEntity> {
        override fun createFromParcel(source: Parcel): RepaymentEntity {
            val v = List(4) { source.readString() }
            return RepaymentEntity(v[0]!!, v[1]!!, v[2]!!, source.readDouble(), v[3])
        }

        override fun newArray(size: Int) = arrayOfNulls<RepaymentEntity>(size)
    }
}
