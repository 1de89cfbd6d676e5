package com.ixrozo.android.shop.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A delivery address: an agent's (found by [phone], [name] and [address]) or one of the agent's own
 * recipients ([recipientName], [recipientPhone], [fullAddress] in the area [locationCode]).
 */
class Address(
    val id: Int = 0, val isActive: Boolean = false, val label: String = "", val recipientName: String = "",
    val recipientPhone: String = "", val fullAddress: String = "", val locationCode: String = "", val note: String = "",
    val isEditable: Boolean = false, val phone: String = "", val name: String = "", val address: String = ""
) : JsonParcelable() {
    val isSelected get() = isActive
    val receiverName get() = recipientName
    val receiverPhone get() = recipientPhone

    companion object {
        @JvmField
        val CREATOR = JsonParcelable.creator(Address::class.java)
    }
}

/** A coupon that takes [code] off the cart's total until [expiryDate]. */
class Coupon(
    val code: String = "", val title: String = "", val description: String = "", val expiryDate: String = "",
    val imageUrl: String = ""
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonParcelable.creator(Coupon::class.java)
    }
}

/** A model that travels in an intent as its JSON. */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        fun <T> creator(type: Class<T>) = object : Parcelable.Creator<T> {
            override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), type)

            @Suppress("UNCHECKED_CAST")
            override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
        }
    }
}
