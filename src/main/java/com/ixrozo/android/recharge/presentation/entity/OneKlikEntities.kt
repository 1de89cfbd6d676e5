package com.ixrozo.android.recharge.presentation.entity

import android.os.Parcel
import android.os.Parcelable

/** What the card SDK needs to open: the token, the bank's public key and the user. */
data class RegisterEntity(val token: String, val publicKey: String, val userId: String)

/** An OTP to ask for: where it goes ([email], shown) and the payment's ids that the bank needs. */
data class OtpEntity(val email: String, val requestId: String, val credential: String, val reference: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = listOf(email, requestId, credential, reference).forEach(dest::writeString)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OtpEntity> {
        override fun createFromParcel(source: Parcel) =
            OtpEntity(source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<OtpEntity>(size)
    }
}
