package core.shared.app.order.instruction.presentation.model

import android.os.Parcel
import android.os.Parcelable

/** How to pay to a bank: its name and logo, and the steps, in sections. */
class InstructionData(val bankName: String, val imageUrl: String?, val instructions: List<InstructionItem>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankName)
        parcel.writeString(imageUrl)
        parcel.writeInt(instructions.size)
        instructions.forEach {
            parcel.writeString(it.title)
            parcel.writeStringList(it.steps)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<InstructionData> {
        override fun createFromParcel(parcel: Parcel) = InstructionData(parcel.readString()!!, parcel.readString(),
            List(parcel.readInt()) { InstructionItem(parcel.readString()!!, parcel.createStringArrayList()!!) })

        override fun newArray(size: Int) = arrayOfNulls<InstructionData>(size)
    }
}

/** A section of the steps (by ATM, by mobile banking, ...). */
data class InstructionItem(val title: String, val steps: List<String>)
