package com.ixrozo.android.pos.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A Parcelable that travels as its JSON: a class extends it and names [jsonCreator] as its CREATOR.
 */
abstract class JsonParcelable : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
}

inline fun <reified T> jsonCreator() = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), T::class.java)

    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
