package app.shared.main.user.data.model.device

import android.os.Parcel
import android.os.Parcelable

/**
 * A device that asks to log in to the agent's account, as the push message about it tells.
 */
data class DeviceLogin(val deviceName: String, val loginDate: String, val deviceInfo: String, val geolocation: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(deviceName, loginDate, deviceInfo, geolocation).forEach { parcel.writeString(it) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DeviceLogin> {
        override fun createFromParcel(parcel: Parcel) =
            DeviceLogin(parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.readString().orEmpty())

        override fun newArray(size: Int) = arrayOfNulls<DeviceLogin>(size)
    }
}
