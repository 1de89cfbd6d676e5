/*
 * Stand-in for the parcel-sending part of the app's back end (stubs/server), not part of the app: the
 * endpoints of SendApi. Per agent (by phone) it keeps the shop where parcels are picked up, the
 * shipment form handed in last, and the shipments, starting from stubs/server/seed-send.json at every
 * start. Rates come from the couriers' prices per kilogram (the heavier of the weight and the size's
 * weight); paying with the balance takes the price from the balance that OrderRoutes keeps (refused when it does not cover it).
 * No courier is ever called.
 */
package stubs.server

import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object SendRoutes : StubServer.StubArea {

    class Place(val id: String = "", val name: String = "", val children: List<Place> = emptyList())
    class Store(val name: String = "", val phone: String = "", val address: String = "")
    class Courier(val code: String = "", val name: String = "", val duration: String = "", val pricePerKg: Double = 0.0)
    class Measure(val id: Int = 0, val name: String = "", val perKgOrCm: Double = 1.0)
    class Track(val title: String = "", val description: String = "", val date: String = "")
    class Shipment(
        val id: String = "", val orderId: String = "", val createdAt: String = "", var status: String = "waiting",
        val receiptNumber: String? = null, val courierName: String = "", val senderName: String = "", val senderAddress: String = "",
        val receiverName: String = "", val receiverAddress: String = "", val amount: Double = 0.0,
        val tracks: MutableList<Track> = mutableListOf(), var cancelReason: String? = null,
    )
    class Reason(val id: Int = 0, val name: String = "")
    private class Seed(
        val allowed: List<String> = emptyList(), val stores: Map<String, Store> = emptyMap(), val provinces: List<Place> = emptyList(),
        val couriers: List<Courier> = emptyList(), val weights: List<Measure> = emptyList(), val volumes: List<Measure> = emptyList(),
        val methods: List<Map<String, String>> = emptyList(), val reasons: List<Reason> = emptyList(), val terms: String = "",
        val maxWeightKg: Double = 0.0, val shipments: Map<String, List<Shipment>> = emptyMap(),
    )
    private class Form(val body: JsonObject, val courier: Courier, val price: Double)

    private var seed = Seed()

    /** The ways to pay a parcel: ShopRoutes answers GET v1/payments/methods for both areas (one path, one route). */
    val methods: List<Map<String, String>> get() = seed.methods
    private val shipments = ConcurrentHashMap<String, MutableList<Shipment>>() // phone -> shipments, newest first
    private val quotes = ConcurrentHashMap<String, Map<String, Double>>() // phone -> courier code -> price of the last rates asked
    private val forms = ConcurrentHashMap<String, Form>() // phone -> the form handed in last, not paid yet
    private val nextId = AtomicInteger(100)

    override fun reset() {
        seed = StubServer.seedFile("seed-send.json", Seed::class.java)
        shipments.clear()
        quotes.clear()
        forms.clear()
        seed.shipments.forEach { (phone, list) -> shipments[phone] = list.toMutableList() }
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/authorization" to { r -> mapOf("isAllowed" to (session(r).phone in seed.allowed)) },
        "GET v1/stores" to { r -> store(r) },
        "GET v1/location-coverages/provinces" to { _ -> mapOf("provinces" to seed.provinces.map(::place)) },
        "GET v1/location-coverages/regencies" to { r -> mapOf("regencies" to under(seed.provinces, r.query["province"]).map(::place)) },
        "GET v1/location-coverages/districts" to { r ->
            mapOf("districts" to under(seed.provinces.flatMap { it.children }, r.query["regency"]).map(::place))
        },
        "GET v1/units" to { _ -> mapOf("weights" to seed.weights, "volumes" to seed.volumes) },
        "GET v1/terms" to { _ -> mapOf("content" to seed.terms) },
        "GET v1/cancellations/reasons" to { _ -> mapOf("reasons" to seed.reasons) },
        "GET v1/shippings/rates" to ::rates,
        "POST v1/shippings/forms" to ::form,
        "POST v1/shippings" to ::pay,
        "GET v1/shippings" to { r ->
            val q = r.query["q"].orEmpty()
            val status = r.query["status"].orEmpty()
            mapOf("orders" to shipmentsOf(r).filter { (q.isEmpty() || it.receiverName.contains(q, true)) && (status.isEmpty() || it.status == status) })
        },
        "GET v1/shippings/{orderId}" to { r -> shipment(r, r.path.getValue("orderId")) },
        "PUT v1/shippings/{shippingId}/cancel" to ::cancel,
        "GET v1/shippings/{shippingId}/invoices" to { r -> mapOf("text" to invoice(shipment(r, r.path.getValue("shippingId")))) },
    )

    private fun now() = OffsetDateTime.now(ZoneOffset.ofHours(7)).withNano(0)

    private fun store(r: Request) = seed.stores[session(r).phone] ?: throw Failure(404, "NotFoundError", "Toko belum terdaftar")

    private fun place(p: Place) = mapOf("id" to p.id, "name" to p.name)

    private fun under(places: List<Place>, id: String?) = places.find { it.id == id }?.children ?: throw StubServer.badRequest()

    private fun district(id: String?) = seed.provinces.flatMap { it.children }.flatMap { it.children }.find { it.id == id }

    private fun shipmentsOf(r: Request) = shipments.getOrPut(session(r).phone) { mutableListOf() }

    private fun shipment(r: Request, id: String) = shipmentsOf(r).find { it.id == id } ?: throw Failure(404, "NotFoundError", "Pengiriman tidak ditemukan")

    // GET v1/shippings/rates?coverageId&length&width&height&weight&weightUnitId&volumeUnitId
    private fun rates(r: Request): Any {
        val user = session(r)
        fun number(name: String) = r.query[name]?.toDoubleOrNull() ?: throw StubServer.badRequest()
        if (district(r.query["coverageId"]) == null) throw StubServer.invalid(mapOf("coverageId" to "Pilih kecamatan tujuan"))
        val weightUnit = seed.weights.find { it.id.toString() == r.query["weightUnitId"] } ?: throw StubServer.badRequest()
        val volumeUnit = seed.volumes.find { it.id.toString() == r.query["volumeUnitId"] } ?: throw StubServer.badRequest()
        val kg = number("weight") * weightUnit.perKgOrCm
        if (kg <= 0) throw StubServer.invalid(mapOf("weight" to "Berat wajib diisi"))
        if (kg > seed.maxWeightKg) throw Failure(422, "ValidationError", "Berat paket melebihi batas ${seed.maxWeightKg.toInt()} kg", mapOf("weight" to "Terlalu berat"))
        // the size's weight: length x width x height in cm over 6000
        val sizeKg = listOf("length", "width", "height").map { number(it) * volumeUnit.perKgOrCm }.reduce(Double::times) / 6000
        val charged = Math.ceil(maxOf(kg, sizeKg))
        val rates = seed.couriers.map { mapOf("id" to it.code, "courierName" to it.name, "duration" to it.duration, "price" to it.pricePerKg * charged) }
        quotes[user.phone] = rates.associate { it["id"] as String to it["price"] as Double }
        return mapOf("rates" to rates)
    }

    // POST v1/shippings/forms {receiverName, receiverPhone, receiverAddress, coverageId, rateId, ...}: the form to pay next
    private fun form(r: Request): Any {
        val user = session(r)
        val body = r.fields ?: throw StubServer.badRequest()
        val errors = mutableMapOf<String, String>()
        if (body.text("receiverName").isNullOrBlank()) errors["receiverName"] = "Nama penerima wajib diisi"
        if (body.text("receiverPhone").orEmpty().let { !it.matches(Regex("0[0-9]{8,13}")) }) errors["receiverPhone"] = "Nomor HP penerima tidak valid"
        if (body.text("receiverAddress").isNullOrBlank()) errors["receiverAddress"] = "Alamat penerima wajib diisi"
        if (district(body.text("coverageId")) == null) errors["coverageId"] = "Pilih kecamatan tujuan"
        val price = quotes[user.phone]?.get(body.text("rateId"))
        if (price == null) errors["rateId"] = "Pilih kurir"
        if (errors.isNotEmpty()) throw Failure(422, "ValidationError", errors.values.first(), errors)
        forms[user.phone] = Form(body, seed.couriers.first { it.code == body.text("rateId") }, price!!)
        return emptyMap<String, Any>()
    }

    // POST v1/shippings {paymentMethod}: the form handed in last, paid, becomes a shipment waiting for the courier
    private fun pay(r: Request): Any {
        val user = session(r)
        val method = r.fields?.text("paymentMethod")?.takeIf { code -> seed.methods.any { it["code"] == code } }
            ?: throw StubServer.invalid(mapOf("paymentMethod" to "Metode pembayaran tidak dikenal"))
        val form = forms[user.phone] ?: throw Failure(422, "ValidationError", "Formulir pengiriman belum diisi")
        val at = now()
        val store = store(r)
        val id = nextId.incrementAndGet().toString()
        val orderId = "SND-" + at.toLocalDate().toString().replace("-", "") + "-" + id
        if (method == "balance") OrderRoutes.move(user, -form.price, "Pembayaran $orderId", orderId)
        forms.remove(user.phone)
        val area = district(form.body.text("coverageId"))!!.name
        return Shipment(
            id, orderId, at.toString(), "waiting", null, form.courier.name,
            store.name, store.address, form.body.text("receiverName")!!, form.body.text("receiverAddress") + ", " + area, form.price,
            mutableListOf(Track("Menunggu Penjemputan", "Kurir ${form.courier.name} akan menjemput paket di ${store.name}", at.toString())),
        ).also { shipmentsOf(r).add(0, it) }
    }

    // PUT v1/shippings/{shippingId}/cancel {reasonId, note}: only while it waits for the courier
    private fun cancel(r: Request): Any {
        val shipment = shipment(r, r.path.getValue("shippingId"))
        val reason = seed.reasons.find { it.id.toString() == r.fields?.text("reasonId") } ?: throw StubServer.invalid(mapOf("reasonId" to "Pilih alasan pembatalan"))
        if (shipment.status != "waiting") throw Failure(422, "ValidationError", "Pengiriman ini tidak bisa dibatalkan lagi")
        val note = r.fields?.text("note").orEmpty().trim()
        shipment.status = "canceled"
        shipment.cancelReason = reason.name + if (note.isEmpty()) "" else " ($note)"
        shipment.tracks.add(0, Track("Dibatalkan", shipment.cancelReason!!, now().toString()))
        return emptyMap<String, Any>()
    }

    /** The receipt for a 32-column printer, with its control codes: bold on and off, centred, left. */
    private fun invoice(s: Shipment): String {
        fun line(label: String, value: String) = label + value.padStart(32 - label.length) + "\n"
        return "\u001ba\u0001\u001bE\u0001KIRIM BARANG\u001bE\u0000\n${s.orderId}\n\u001ba\u0000" +
            "--------------------------------\n" + line("Tanggal", s.createdAt.take(10)) + line("Kurir", s.courierName) +
            line("Resi", s.receiptNumber ?: "-") + "Pengirim: ${s.senderName}\n${s.senderAddress}\n" +
            "Penerima: ${s.receiverName}\n${s.receiverAddress}\n--------------------------------\n" +
            "\u001bE\u0001" + line("Ongkir", "Rp " + "%,d".format(s.amount.toLong()).replace(',', '.')) + "\u001bE\u0000\n"
    }
}
