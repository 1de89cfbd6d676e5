/*
 * Carries the phones that can receive a payment's OTP, plus its session and reference, across a
 * Parcel. Each phone is flattened into one string list as title then number, followed by the
 * session and then the reference.
 */
package com.ixrozo.android.recharge.presentation.model

import android.os.Parcel
import android.os.Parcelable

/** The phones that the bank can send a payment's OTP to, with the payment's session and reference. */
data class ChoosePhoneEntity(val phones: List<Phone>, val sessionId: String, val referenceId: String) : Parcelable {

    data class Phone(val title: String, val phoneNumber: String)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(phones.flatMap { listOf(it.title, it.phoneNumber) })
        dest.writeString(sessionId)
        dest.writeString(referenceId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ChoosePhoneEntity> {
        /**
         * Rebuilds phones from the pairs written by writeToParcel, so ["a","1","b","2"] chunks
         * into two Phones.
         */
        override fun createFromParcel(source: Parcel) = ChoosePhoneEntity(
            source.createStringArrayList()!!.chunked(2) { Phone(it[0], it[1]) }, source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ChoosePhoneEntity>(size)
    }
}
