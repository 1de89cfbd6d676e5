/*
 * Carries a credit bill between screens through a hand-written Parcelable. writeToParcel writes
 * three strings, an int, two strings and three doubles, and createFromParcel reads them back in
 * exactly that order.
 */
package core.module.main.loan.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The bill of the running credit, handed from the dashboard to the payment screen.
 */
data class LoanDashboardViewEntity(
    val loanId: String,
    val name: String,
    val dueDate: String,
    val daysLate: Int,
    val summaryTitle: String,
    val summarySubtitle: String,
    val totalUsage: Double,
    val adminFee: Double,
    val lateFee: Double
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(loanId)
        dest.writeString(name)
        dest.writeString(dueDate)
        dest.writeInt(daysLate)
        dest.writeString(summaryTitle)
        dest.writeString(summarySubtitle)
        dest.writeDouble(totalUsage)
        dest.writeDouble(adminFee)
        dest.writeDouble(lateFee)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LoanDashboardViewEntity> {
        /**
         * Must read in the same order as writeToParcel; changing one side alone shifts every later
         * value into the wrong field.
         */
        override fun createFromParcel(source: Parcel) = LoanDashboardViewEntity(
            source.readString()!!, source.readString()!!, source.readString()!!, source.readInt(),
            source.readString()!!, source.readString()!!, source.readDouble(), source.readDouble(), source.readDouble()
        )

        override fun newArray(size: Int) = arrayOfNulls<LoanDashboardViewEntity>(size)
    }
}
