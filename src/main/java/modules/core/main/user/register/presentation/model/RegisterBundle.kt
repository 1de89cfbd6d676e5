package modules.core.main.user.register.presentation.model

import android.os.Parcel
import android.os.Parcelable
import app.common.data.user.remote.request.CreateUserRequest

/**
 * What the sign-up steps gathered, handed to the terms screen that sends it.
 */
class RegisterBundle(private val request: CreateUserRequest) : Parcelable {

    fun phoneNumber() = request.phone

    /**
     * The password, with which the success screen signs in.
     */
    fun successInfo() = request.password

    fun registerRequest() = request

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(request) {
        listOf(registrationId, phoneVerificationId, phone, name, password, referralCode).forEach(parcel::writeString)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RegisterBundle> {
        override fun createFromParcel(parcel: Parcel): RegisterBundle {
            val values = List(6) { parcel.readString().orEmpty() }
            return RegisterBundle(CreateUserRequest(values[0], values[1], values[2], values[3], values[4], values[5]))
        }

        override fun newArray(size: Int): Array<RegisterBundle?> = arrayOfNulls(size)
    }
}
