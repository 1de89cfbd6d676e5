/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the chip e-money card. Its
 * operators and plans are the catalogue's (RechargeRoutes, type emoney_chip) and a top-up is an order
 * of a plan for the card's number, paid like any other (OrderRoutes). Here: whether a product type
 * can be sold now (seed-emoney.json), and the bank's side of the card SDK (stubs/tapcash), which
 * hands over the paid top-ups of a card that are not yet written on it. And the agent's ID card (KTP)
 * that a wallet top-up needs (CardsRoutes asks): its photo and address sent from the app.
 */
package stubs.server

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import stubs.server.StubServer.text
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.session

internal object EmoneyRoutes : StubServer.StubArea {
    const val CHIP_TYPE = "emoney_chip"

    class Status(val type: String = "", val operatorCode: String? = null, val available: Boolean = true, val message: String? = null)
    private class Seed(val statuses: Map<String, List<Status>> = emptyMap(), val ktpAddresses: Map<String, String> = emptyMap())

    private var seed = Seed()
    private val ktpAddresses = ConcurrentHashMap<String, String>() // phone -> the address of the agent's ID card (KTP) sent
    private val written: MutableSet<OrderRoutes.Order> = Collections.newSetFromMap(IdentityHashMap()) // top-ups written on their card

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/products/status/{type}" to { request -> session(request); seed.statuses[request.path["type"]].orEmpty() },
        "POST tapcash/cards/{number}/updates" to ::update,
        "PATCH v1/users/update-profile" to ::updateKtp,
    )

    override fun reset() {
        written.clear()
        seed = StubServer.seedFile("seed-emoney.json", Seed::class.java)
        ktpAddresses.clear()
        ktpAddresses.putAll(seed.ktpAddresses)
    }

    /** Whether the agent [phone] gave the photo and address of its ID card (KTP), as a top-up needs. */
    fun hasKtp(phone: String) = ktpAddresses.containsKey(phone)

    fun ktpAddress(phone: String): String? = ktpAddresses[phone]

    // PATCH v1/users/update-profile (multipart): address, ktp (the photo)
    private fun updateKtp(request: Request): Any {
        val user = session(request)
        val fields = request.fields ?: throw StubServer.badRequest()
        val address = fields.text("address")?.trim().orEmpty()
        val photo = fields.get("ktp")?.takeIf { it.isJsonArray }?.asJsonArray?.sumOf { it.asInt } ?: 0
        if (address.isEmpty() || photo == 0) throw StubServer.invalid(listOfNotNull(
            ("address" to "Alamat wajib diisi").takeIf { address.isEmpty() }, ("ktp" to "Foto KTP wajib diunggah").takeIf { photo == 0 }).toMap())
        ktpAddresses[user.phone] = address
        return emptyMap<String, Any>()
    }

    /** Sets whether the products of [type] can be sold now. */
    fun setAvailable(type: String, available: Boolean) {
        seed = Seed(seed.statuses + (type to listOf(Status(type, null, available))))
    }

    // POST tapcash/cards/{number}/updates: the amount of the card's paid top-ups, now written on it
    private fun update(request: Request): Any = synchronized(written) {
        val number = request.path["number"]
        val pending = StubServer.users.flatMap { OrderRoutes.ordersOf(it) }.filter {
            it.productType == CHIP_TYPE && it.status == "success" && it.customerNumber?.filter(Char::isDigit) == number && it !in written
        }
        if (pending.isEmpty()) throw Failure(422, "UnprocessableEntityError", "Belum ada isi saldo untuk kartu ini")
        written.addAll(pending)
        mapOf("amount" to pending.sumOf { it.amount }.toLong())
    }
}
