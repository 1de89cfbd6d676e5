package core.app.main.data.coupon

import android.os.Parcel
import android.os.Parcelable

/**
 * A coupon that the agent holds: what it is, what it takes off ([type] "PERCENT" or an amount),
 * until when ([expiresAt], ISO 8601, or empty) and how many are left.
 */
class CouponEntity(
    val title: String, val description: String, val terms: String, val imageUrl: String?,
    val type: String, val value: Double, val expiresAt: String, val quantity: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(title, description, terms, imageUrl, type).forEach(dest::writeString)
        dest.writeDouble(value)
        dest.writeString(expiresAt)
        dest.writeInt(quantity)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CouponEntity> {
        override fun createFromParcel(source: Parcel): CouponEntity {
            val v = List(5) { source.readString() }
            return CouponEntity(v[0]!!, v[1]!!, v[2]!!, v[3], v[4]!!, source.readDouble(), source.readString()!!, source.readInt())
        }

        override fun newArray(size: Int) = arrayOfNulls<CouponEntity>(size)
    }
}
