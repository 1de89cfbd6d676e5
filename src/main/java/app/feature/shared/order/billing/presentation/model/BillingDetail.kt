/*
 * Moves a bill between screens by flattening each row into two strings and rebuilding rows from
 * consecutive pairs. The header list is written and read first, then the details, so writeToParcel
 * and createFromParcel have to keep that order.
 */
package app.feature.shared.order.billing.presentation.model

import android.os.Parcel
import android.os.Parcelable
import lib.mobile.app.feature.billing.presentation.model.BillingDetailItem
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

/** An order's bill, handed to its own screen: the header rows and the detail rows. */
class BillingDetail(val header: List<MetaHeaderItem>, val details: List<BillingDetailItem>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each row adds its label and then its info, so two header rows are written as a list of
        // four strings.
        parcel.writeStringList(header.flatMap { listOf(it.label, it.info) })
        parcel.writeStringList(details.flatMap { listOf(it.label, it.info) })
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BillingDetail> {
        /**
         * chunked(2) turns [l1, i1, l2, i2] back into [[l1, i1], [l2, i2]]; each call reads the
         * next list in the parcel.
         */
        private fun pairs(parcel: Parcel) = parcel.createStringArrayList()!!.chunked(2)

        override fun createFromParcel(parcel: Parcel) =
            BillingDetail(pairs(parcel).map { MetaHeaderItem(it[0], it[1]) }, pairs(parcel).map { BillingDetailItem(it[0], it[1]) })

        override fun newArray(size: Int) = arrayOfNulls<BillingDetail>(size)
    }
}
