/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the agent's verifications
 * (KYC) and the server's maintenance. The form of each verification comes from
 * stubs/server/seed-verification.json by the verification's code; the verification is named in the
 * paths by its id. What the app sends is checked (a NIK is 16 digits, a photo or selfie a JPEG in Base64, an
 * address all its parts with the map as "lat,lng"); a form whose seed says "otp" then sends a code
 * by letter to the store (printed, and what StubServer.lastOtp gives) and waits for it, others go
 * to review. A form marked "open" is no verification of the seed's users: any agent fills it by its code
 * (the upgrade survey, a prize's recipient); a dropdown's answer is one of the options its url lists (AgentRoutes).
 * Maintenance: with -Dstub.maintenance=<seconds> every call answers 503 for that long after start.
 */
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.User
import stubs.server.StubServer.invalid
import stubs.server.StubServer.session
import stubs.server.StubServer.text
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

internal object VerificationRoutes : StubServer.StubArea {

    class Form(val otp: Boolean = false, val open: Boolean = false, val groups: List<Group> = emptyList())
    class Group(val id: Int = 0, val title: String = "", val fields: List<Field> = emptyList())
    class Field(
        val id: Int = 0, val type: String = "text", val label: String = "", val description: String = "",
        val isRequired: Boolean = true, val parts: JsonObject? = null, val url: String? = null,
    )

    private class Seed(val forms: Map<String, Form> = emptyMap())

    private var seed = Seed()
    private val statuses = ConcurrentHashMap<Pair<String, String>, String>() // (userId, verification id) -> its status since the app sent its form
    private val letters = ConcurrentHashMap<Pair<String, String>, String>() // (userId, verification id) -> the code sent by letter

    /** Until when (epoch millis) every call answers that the server is under maintenance. */
    internal var maintenanceUntil = 0L

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/me/verifications/{code}/form" to ::form,
        "POST v1/me/verifications/{code}/otp" to ::otp,
    )

    override fun reset() {
        seed = StubServer.seedFile("seed-verification.json", Seed::class.java)
        statuses.clear()
        letters.clear()
        maintenanceUntil = System.currentTimeMillis() + (System.getProperty("stub.maintenance")?.toLongOrNull() ?: 0) * 1000
    }

    override fun before(request: String) {
        if (System.currentTimeMillis() < maintenanceUntil) throw Failure(503, "MaintenanceError", "Server sedang dalam perbaikan, silakan coba lagi nanti")
    }

    private fun formOf(user: User, id: String): Form {
        val code = user.verifications.find { it.id == id }?.code ?: id.takeIf { seed.forms[it]?.open == true }
            ?: throw Failure(404, "NotFoundError", "Verifikasi tidak ditemukan")
        return seed.forms[code] ?: throw Failure(404, "NotFoundError", "Formulir tidak ditemukan")
    }

    // GET v1/me/verifications/{id}/form
    private fun form(request: Request): Any = formOf(session(request), request.path.getValue("code"))

    /** The ids of the fields that [user]'s verification [id] requires, or null if it is none of theirs. */
    fun required(user: User, id: String): List<String>? =
        if (user.verifications.none { it.id == id } && seed.forms[id]?.open != true) null
        else formOf(user, id).groups.flatMap { it.fields }.filter { it.isRequired }.map { it.id.toString() }

    /** Checks each of the [given] answers for [user]'s verification [id]; then a letter goes out, or the form to review. */
    fun submitted(user: User, id: String, given: Map<String, String>) {
        val form = formOf(user, id)
        val fields = form.groups.flatMap { it.fields }.associateBy { it.id.toString() }
        val wrong = given.mapNotNull { (name, answer) -> problem(fields[name], answer)?.let { name to it } }.toMap()
        if (wrong.isNotEmpty()) throw invalid(wrong)
        if (form.otp) {
            StubServer.newOtp(user.phone, "letter")
            letters[user.userId to id] = StubServer.lastOtp(user.phone)!!
            statuses[user.userId to id] = "waitingotp"
            println("[stub server] surat ke alamat toko ${user.name}: kode verifikasi ${letters[user.userId to id]}")
        } else {
            statuses[user.userId to id] = "review"
        }
    }

    private fun problem(field: Field?, answer: String): String? = when (field?.type) {
        null -> "Data tidak dikenal"
        "nik" -> "NIK harus 16 angka".takeUnless { answer.matches(Regex("\\d{16}")) }
        "photo", "selfie" -> "Foto tidak terbaca".takeUnless { isJpeg(answer) }
        "address" -> address(answer)
        "dropdown" -> "Pilihan tidak dikenal".takeUnless { AgentRoutes.options(field.url?.substringAfterLast('/'))?.contains(answer) == true }
        else -> null
    }

    private fun isJpeg(base64: String) = try {
        Base64.getDecoder().decode(base64).let { it.size > 2 && it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte() }
    } catch (e: IllegalArgumentException) {
        false
    }

    private fun address(answer: String): String? {
        val parts = try {
            JsonParser.parseString(answer).asJsonObject
        } catch (e: Exception) {
            return "Alamat tidak lengkap"
        }
        val names = listOf("province", "city", "district", "village", "postalCode", "address", "map")
        if (names.any { parts.text(it).isNullOrBlank() }) return "Alamat tidak lengkap"
        val map = parts.text("map")!!.split(",").map { it.trim().toDoubleOrNull() }
        return "Titik lokasi tidak valid".takeIf { map.size != 2 || map.any { it == null } }
    }

    /** The status of [user]'s verification [id] since the app sent its form, or null. */
    fun status(user: User, id: String): String? = statuses[user.userId to id]

    // POST v1/me/verifications/{id}/otp {"otp"}  the code sent by letter
    private fun otp(request: Request): Any {
        val user = session(request)
        val id = request.path.getValue("code")
        formOf(user, id)
        val sent = letters[user.userId to id] ?: throw Failure(400, "BadRequestError", "Verifikasi ini tidak menunggu kode OTP")
        if (sent != request.fields?.text("otp")?.trim()) throw Failure(422, "TokenInvalidError", "Kode OTP salah")
        letters.remove(user.userId to id)
        statuses[user.userId to id] = "verified"
        return emptyMap<String, Any>()
    }
}
