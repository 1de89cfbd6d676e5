/*
 * Stand-in for the nearby-agents directory of the app's back end (stubs/server), not part of the
 * app: the search for agents' shops around a place (by distance, radius and a service they offer),
 * the reasons to report a shop and the reports sent, and the places where users ask for an agent
 * point. The shops and reasons come from stubs/server/seed-directory.json at every start; what is
 * sent is kept in memory.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.text
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

internal object DirectoryRoutes : StubServer.StubArea {

    class Shop(
        val id: String = "", val name: String = "", val phone: String? = null, val address: String = "", val storeType: String = "",
        val operationalHour: String = "", val longitude: Double = 0.0, val latitude: Double = 0.0,
        val services: List<String> = emptyList(), val products: List<String> = emptyList(), val badge: String? = null,
    )
    class Reason(val reasonId: String = "", val description: String = "")
    class Report(val phone: String, val shopId: String, val reason: String, val detail: String)
    class AgentRequest(val phone: String, val longitude: Double, val latitude: Double)
    private class Seed(val shops: List<Shop> = emptyList(), val reasons: List<Reason> = emptyList())

    private var seed = Seed()

    /** The reports sent, oldest first. */
    val reports = CopyOnWriteArrayList<Report>()

    /** Where users asked for an agent point, oldest first. */
    val agentRequests = CopyOnWriteArrayList<AgentRequest>()

    override fun reset() {
        seed = StubServer.seedFile("seed-directory.json", Seed::class.java)
        reports.clear()
        agentRequests.clear()
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/search" to ::search,
        "GET v1/stores/report/reasons" to { r -> StubServer.session(r); seed.reasons },
        "POST v1/stores/report" to ::report,
        "POST v1/agents/request" to ::requestAgent,
    )

    // GET v1/search?realm&long&lat&rad&unit=km&products&size  the shops within rad km, nearest first
    private fun search(request: Request): Any {
        StubServer.session(request)
        val (longitude, latitude) = listOf("long", "lat").map { request.query[it]?.toDoubleOrNull() ?: throw StubServer.badRequest() }
        val radius = request.query["rad"]?.toDoubleOrNull()?.takeIf { it > 0 } ?: throw StubServer.badRequest()
        if (request.query["unit"] != "km") throw StubServer.invalid(mapOf("unit" to "Satuan jarak tidak dikenal"))
        val size = request.query["size"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw StubServer.badRequest()
        val service = request.query["products"]
        return seed.shops.filter { service == null || service in it.services }
            .map { it to distance(latitude, longitude, it.latitude, it.longitude) }
            .filter { it.second <= radius }.sortedBy { it.second }.take(size)
            .map { (shop, km) ->
                mapOf("id" to shop.id, "name" to shop.name, "phone" to shop.phone, "address" to shop.address, "storeType" to shop.storeType,
                    "operationalHour" to shop.operationalHour, "longitude" to shop.longitude, "latitude" to shop.latitude,
                    "distance" to round(km * 10) / 10, "services" to shop.services, "products" to shop.products, "badge" to shop.badge)
            }
    }

    // POST v1/stores/report {"shopId","reason","detail"}  a known shop, one of the reasons, and words for "OTHER"
    private fun report(request: Request): Any {
        val user = StubServer.session(request)
        val body = request.fields ?: throw StubServer.badRequest()
        val shopId = body.text("shopId").orEmpty()
        if (seed.shops.none { it.id == shopId }) throw Failure(404, "NotFoundError", "Toko tidak ditemukan")
        val reason = body.text("reason").orEmpty()
        if (seed.reasons.none { it.reasonId == reason }) throw StubServer.invalid(mapOf("reason" to "Alasan tidak dikenal"))
        val detail = body.text("detail").orEmpty().trim()
        if (detail.isEmpty()) throw StubServer.invalid(mapOf("detail" to "Jelaskan masalah toko"))
        reports += Report(user.phone, shopId, reason, detail)
        return emptyMap<String, Any>()
    }

    // POST v1/agents/request {"longitude","latitude"}  once a place per user (within 100 m)
    private fun requestAgent(request: Request): Any {
        val user = StubServer.session(request)
        val body = request.fields ?: throw StubServer.badRequest()
        val (longitude, latitude) = listOf("longitude", "latitude").map { body.text(it)?.toDoubleOrNull() ?: throw StubServer.badRequest() }
        if (agentRequests.any { it.phone == user.phone && distance(latitude, longitude, it.latitude, it.longitude) < 0.1 })
            throw Failure(422, "WalletFailedError", "Anda sudah mengusulkan agen di lokasi ini")
        agentRequests += AgentRequest(user.phone, longitude, latitude)
        return emptyMap<String, Any>()
    }

    /** Kilometres between two places on the earth (haversine). */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val (p1, p2, dp, dl) = listOf(lat1, lat2, lat2 - lat1, lon2 - lon1).map { Math.toRadians(it) }
        val a = sin(dp / 2).pow(2) + cos(p1) * cos(p2) * sin(dl / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }
}
