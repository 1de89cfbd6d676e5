package n.module.app.coupon.model

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

/**
 * A coupon to use on an order: what it is, and the codes that the server checks it against (the
 * order is [msisdn], paid in the way [productCode] of type, [merchantCode] of code).
 */
class CouponDetail(
    val couponCode: String, val title: String, val description: String, val terms: String, val imageUrl: String?,
    val validUntil: DateTime, val quota: Number?, val merchantCode: String, val productCode: String, val msisdn: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(couponCode, title, description, terms, imageUrl, validUntil.toString(), quota?.toString(), merchantCode, productCode, msisdn)
            .forEach(dest::writeString)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CouponDetail> {
        override fun createFromParcel(source: Parcel): CouponDetail {
            val v = List(10) { source.readString() }
            return CouponDetail(v[0]!!, v[1]!!, v[2]!!, v[3]!!, v[4], DateTime.parse(v[5]), v[6]?.toDouble(), v[7]!!, v[8]!!, v[9]!!)
        }

        override fun newArray(size: Int) = arrayOfNulls<CouponDetail>(size)
    }
}
