/*
 * Carries a nearby agent's shop between screens as a Parcelable, built from the NearbyAgent
 * entity. The seven strings go into the parcel first, in a fixed order, then the two coordinates
 * and the two lists as boxed values, and createFromParcel reads them back in that same order.
 */
package com.ixrozo.android.directory.model

import android.os.Parcel
import android.os.Parcelable
import lib.common.data.directory.entity.NearbyAgent

/**
 * An agent's shop as its detail screen shows it.
 */
class NearbyData(
    val id: String,
    val name: String,
    val phone: String?,
    val address: String?,
    val storeType: String?,
    val operationalHour: String?,
    val longitude: Double?,
    val latitude: Double?,
    val services: List<String>?,
    val products: List<String>?,
    val badge: String?,
) : Parcelable {

    constructor(agent: NearbyAgent) : this(agent.id, agent.name, agent.phone, agent.address, agent.storeType, agent.operationalHour,
        agent.longitude, agent.latitude, agent.services, agent.products, agent.badge)

    /**
     * The order here is what createFromParcel relies on: badge is written seventh among the
     * strings, so it comes back as texts[6], not in constructor order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(id, name, phone, address, storeType, operationalHour, badge).forEach(parcel::writeString)
        parcel.writeValue(longitude)
        parcel.writeValue(latitude)
        parcel.writeValue(services)
        parcel.writeValue(products)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NearbyData> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): NearbyData {
            val texts = List(7) { parcel.readString() }
            val loader = NearbyData::class.java.classLoader
            // A missing id or name comes back as an empty string, because those two fields are not
            // nullable; the other strings keep their null.
            return NearbyData(texts[0].orEmpty(), texts[1].orEmpty(), texts[2], texts[3], texts[4], texts[5],
                parcel.readValue(loader) as Double?, parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as List<String>?, parcel.readValue(loader) as List<String>?, texts[6])
        }

        override fun newArray(size: Int): Array<NearbyData?> = arrayOfNulls(size)
    }
}
