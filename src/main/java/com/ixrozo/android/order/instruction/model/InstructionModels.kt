package com.ixrozo.android.order.instruction.model

import android.os.Parcel
import android.os.Parcelable

/** How to pay with a pay code (at a shop's till, at an agent): its steps in order. */
class FinpayInstruction(val items: List<FinpayInstructionItem>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        items.forEach {
            parcel.writeString(it.title)
            parcel.writeString(it.subtitle)
            parcel.writeString(it.value)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FinpayInstruction> {
        override fun createFromParcel(parcel: Parcel) =
            FinpayInstruction(List(parcel.readInt()) { FinpayInstructionItem(parcel.readString(), parcel.readString(), parcel.readString()) })

        override fun newArray(size: Int) = arrayOfNulls<FinpayInstruction>(size)
    }
}

/** A step: its heading, what to do, and a value to say or type there (the pay code), if any. */
class FinpayInstructionItem(val title: String?, val subtitle: String?, val value: String?)

/** How to pay to a virtual account: the bank, the account number, and the steps. */
class VirtualAccountInstruction(val bankName: String, val accountNumber: String, val steps: List<String>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankName)
        parcel.writeString(accountNumber)
        parcel.writeStringList(steps)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VirtualAccountInstruction> {
        override fun createFromParcel(parcel: Parcel) =
            VirtualAccountInstruction(parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList()!!)

        override fun newArray(size: Int) = arrayOfNulls<VirtualAccountInstruction>(size)
    }
}
