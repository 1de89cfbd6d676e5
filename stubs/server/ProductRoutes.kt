/*
 * Stand-in for the branchless-banking part of the app's back end (stubs/server), not part of the app:
 * the bank's photo upload for a new account, and the account's opening as an order (POST publicapi/me,
 * handed on by RechargeRoutes). The products, their operators and the accounts that take deposits
 * are in stubs/server/seed-recharge.json (category "financial"). It keeps, per agent, which photos of
 * which customer (by the ID card's number) were sent, and the photos that its online shop page was given.
 * No bank is called and no account is opened.
 */
package stubs.server

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.User
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object ProductRoutes : StubServer.StubArea {

    private val photos = ConcurrentHashMap<String, MutableSet<Pair<String, String>>>() // phone -> (ID number, photo type) sent

    override fun reset() {
        photos.clear()
        shopPhotos.clear()
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "POST me/v1/lakupandai/bsa/upload" to ::upload,
        "POST v1/warung/{tempId}/photos" to ::shopPhotos,
    )

    private const val MAX_SHOP_PHOTOS = 5

    /** The online shop's photos that came, per agent: the page's upload id to the sizes of its photos. */
    private val shopPhotos = ConcurrentHashMap<String, MutableMap<String, List<Int>>>()

    /** What [phone]'s online shop page got for its upload [tempId]: the photos' sizes. */
    fun shopPhotos(phone: String, tempId: String): List<Int>? = shopPhotos[phone]?.get(tempId)

    // POST v1/warung/{tempId}/photos (multipart: photos, one part each): the photos for the online shop page's upload tempId
    private fun shopPhotos(r: Request): Any {
        val user = session(r)
        val sizes = r.fields?.getAsJsonArray("photos")?.map { it.asInt }.orEmpty()
        if (sizes.isEmpty() || sizes.any { it <= 0 }) throw StubServer.invalid(mapOf("photos" to "Pilih foto terlebih dahulu"))
        if (sizes.size > MAX_SHOP_PHOTOS) throw Failure(422, "ValidationError", "Maksimum $MAX_SHOP_PHOTOS foto", mapOf("photos" to "Maksimum $MAX_SHOP_PHOTOS foto"))
        shopPhotos.getOrPut(user.phone) { ConcurrentHashMap() }[r.path.getValue("tempId")] = sizes
        return emptyMap<String, Any>()
    }

    private fun nik(value: String?) = value.orEmpty().takeIf { it.length == 16 && it.all(Char::isDigit) }

    // POST me/v1/lakupandai/bsa/upload (multipart: photo, subject = the customer's ID number, type = idcard_photo or profile_photo)
    private fun upload(r: Request): Any {
        val user = session(r)
        val body = r.fields ?: throw StubServer.badRequest()
        val type = body.text("type")?.takeIf { it == "idcard_photo" || it == "profile_photo" } ?: throw StubServer.invalid(mapOf("type" to "Jenis foto tidak dikenal"))
        val subject = nik(body.text("subject")) ?: throw StubServer.invalid(mapOf("subject" to "Nomor KTP nasabah tidak valid"))
        if ((body.getAsJsonArray("photo")?.firstOrNull()?.asInt ?: 0) <= 0) throw StubServer.invalid(mapOf("photo" to "Foto kosong"))
        photos.getOrPut(user.phone) { ConcurrentHashMap.newKeySet() } += subject to type
        return emptyMap<String, Any>()
    }

    /**
     * POST publicapi/me {categoryCode, typeCode "bsa_register", productCode, amount, params [{name, value}]}: the account
     * opened as an unpaid order of its first deposit, once the bank's form gave its registration and both photos
     * of the customer came; null for any other order.
     */
    fun registerOrder(user: User, request: Request): Any? {
        val body = request.fields?.takeIf { it.text("typeCode") == "bsa_register" } ?: return null
        val params = body.getAsJsonArray("params")?.mapNotNull { it as? JsonObject }?.associate { it.text("name").orEmpty() to it.text("value").orEmpty() }.orEmpty()
        val nik = nik(params["identityNumber"]) ?: throw StubServer.invalid(mapOf("identityNumber" to "Nomor KTP nasabah tidak valid"))
        if (params["registrationId"].isNullOrEmpty()) throw Failure(422, "ValidationError", "Formulir bank belum diisi", mapOf("registrationId" to "Formulir bank belum diisi"))
        val sent = photos[user.phone].orEmpty()
        if (listOf("idcard_photo", "profile_photo").any { (nik to it) !in sent })
            throw Failure(422, "ValidationError", "Foto KTP dan foto nasabah belum diunggah", mapOf("photo" to "Foto belum diunggah"))
        val amount = body.text("amount")?.toDoubleOrNull()?.takeIf { it > 0 } ?: throw StubServer.invalid(mapOf("amount" to "Setoran awal wajib diisi"))
        return OrderRoutes.addOrder(user, "Buka Rekening Laku Pandai", "bsa_register", nik, listOf(
            OrderRoutes.Line("Produk", body.text("productCode").orEmpty()), OrderRoutes.Line("Nomor KTP", nik),
            OrderRoutes.Line("Setoran Awal", "Rp " + "%,d".format(amount.toLong()).replace(',', '.'))), amount)
    }
}
