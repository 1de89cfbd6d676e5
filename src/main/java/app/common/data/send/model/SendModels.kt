package app.common.data.send.model

import com.ixrozo.android.send.activity.model.CancelReason

/*
 * What the parcel service's calls (SendApi) answer and take.
 */

/** A place that parcels reach: a province, a regency or a district (whose id is the coverage id). */
class Location(val id: String = "", val name: String = "")

class Provinces(val provinces: List<Location> = emptyList())

class Regencies(val regencies: List<Location> = emptyList())

class Districts(val districts: List<Location> = emptyList())

/** Whether this agent may send parcels. */
class AuthInfo(val isAllowed: Boolean = false)

class CancelReasons(val reasons: List<CancelReason> = emptyList())

class CancelRequest(val reasonId: String, val note: String)

/** A courier's service for the parcel: its name, how long it takes and its price. */
class Rate(val id: String = "", val courierName: String = "", val duration: String = "", val price: Double = 0.0)

class DurationRate(val rates: List<Rate> = emptyList())

/** The receipt as a Bluetooth printer takes it (with its control codes). */
class InvoiceText(val text: String = "") {
    override fun toString() = text
}

class Orders(val orders: List<com.ixrozo.android.send.model.OrderDetail> = emptyList())

class PaymentMethod(val code: String = "", val name: String = "", val description: String? = null)

class PaymentMethods(val methods: List<PaymentMethod> = emptyList())

class MeasureUnit(val id: Int = 0, val name: String = "")

/** The units that weights and sizes may be given in. */
class Units(val weights: List<MeasureUnit> = emptyList(), val volumes: List<MeasureUnit> = emptyList())

class Terms(val content: String = "")

/** The agent's shop, where the courier picks parcels up. */
class StoreAddress(val name: String = "", val phone: String = "", val address: String = "")
