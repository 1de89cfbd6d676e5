/*
 * Stand-in for the app's back end (stubs/server), not part of the app. An HTTP server on 127.0.0.1
 * (port 8089 unless told otherwise) that answers the endpoints that the built jobs call. It keeps
 * what the app sends in memory (sessions, one-time codes, verified phones, form answers, accepted
 * agreements) and computes its answers from that and from its seed data, stubs/server/seed.json,
 * read from the working directory (the project dir) at every start(). Nothing is ever paid or sent:
 * a code that an SMS would carry is printed.
 *
 * Endpoints: one line per "METHOD path" in `routes`, and in each area's own file (an object that is a
 * StubArea, listed in `areas`, with its own state and seed file); add new ones there. A path segment in braces
 * ({type}) matches any one segment and reaches the handler in `Request.path`. Bodies are read as
 * JSON (an object or an array) or, when form-encoded, as an object of strings. Errors always answer
 * {"code": ..., "message": ..., "fields": [{"name": ..., "value": ...}]} (fields only when there are).
 *
 * In a test:  StubServer.start() ... StubServer.lastOtp("081298765432") ... StubServer.stop()
 * (and what the app has sent: StubServer.answers(phone, code), StubServer.acceptedAgreements(phone))
 * Alone, from the project dir (after `mvn -q -B -o test-compile`):
 *   mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=target/test.cp
 *   java -cp target/test-classes:$(cat target/test.cp) stubs.server.StubServer [port]
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object StubServer {
    internal class User(
        val userId: String = "", var name: String = "", var email: String = "", val phone: String = "",
        var password: String = "", val agentId: String = "", val balance: Long = 0,
        val dormant: Boolean = false, val blocked: Boolean = false, val needsOtp: Boolean = false,
        val kpi: Kpi = Kpi(), val kpiHistory: List<Kpi> = emptyList(), val pendingAgreements: List<String> = emptyList(),
        val verifications: List<Verification> = emptyList(),
    )

    internal class Kpi(val period: String = "", val target: Int = 0, val achieved: Int = 0)
    internal class Verification(val id: String = "", val code: String = "", val title: String = "", val status: String = "")
    internal class Question(val id: String = "", val label: String = "")

    private class Seed(
        val config: JsonObject = JsonObject(), val users: MutableList<User> = mutableListOf(),
        val surveys: Map<String, List<Question>> = emptyMap(), val agreements: Map<String, String> = emptyMap(),
        val pages: Map<String, String> = emptyMap(),
    )

    internal class Request(val query: Map<String, String>, val path: Map<String, String>, val headers: Headers, val body: JsonElement?) {
        val fields: JsonObject? get() = body?.takeIf { it.isJsonObject }?.asJsonObject
    }

    internal class Failure(val status: Int, val code: String, message: String, val fields: Map<String, String> = emptyMap()) :
        Exception(message)

    private class Otp(val phone: String, val code: String, val type: String)

    /** An answer that is a web page, not JSON. */
    internal class Page(val html: String)

    /** An answer that is a file of [contentType]. */
    internal class Bytes(val contentType: String, val bytes: ByteArray)

    internal val gson = Gson()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private var seed = Seed()
    private val sessions = ConcurrentHashMap<String, User>() // access token -> user
    private val tempSessions = ConcurrentHashMap<String, User>() // token of a verified phone -> its user (appeal forms only)
    private val otps = ConcurrentHashMap<String, Otp>() // phoneVerificationId -> the code sent for it
    private val lastOtps = ConcurrentHashMap<String, String>() // phone -> the last code sent to it
    private val verifiedPhones = ConcurrentHashMap<String, String>() // phoneVerificationId -> phone, once its code matched
    private val verifiedTypes = ConcurrentHashMap<String, String>() // phoneVerificationId -> its type, once its code matched
    private val answers = ConcurrentHashMap<Pair<String, String>, Map<String, String>>() // (userId, form code) -> answers
    private val accepted = ConcurrentHashMap<String, MutableSet<String>>() // userId -> agreement types accepted

    /** A part of the back end in a file of its own: its endpoints, and its state, made anew at every start(). */
    internal interface StubArea {
        val routes: Map<String, (Request) -> Any>
        fun reset() {}

        /** Runs before every call ("METHOD path"); may refuse it by throwing a [Failure]. */
        fun before(request: String) {}
    }

    private val areas: List<StubArea> = listOf(PosRoutes, DebtRoutes, OrderRoutes, LoanRoutes, LendMoneyRoutes, VerificationRoutes, UserRoutes, RechargeRoutes, SelfhelpRoutes, AgentRoutes, CardsRoutes, CouponRoutes, PayLaterRoutes, ShopRoutes, DirectoryRoutes, SendRoutes, ProductRoutes, EmoneyRoutes)

    private val routes: Map<String, (Request) -> Any> get() = coreRoutes + areas.flatMap { it.routes.toList() }

    private val coreRoutes: Map<String, (Request) -> Any> = mapOf(
        "GET v3/users/checkValidPhone" to ::checkValidPhone,
        "POST v1/token" to ::token,
        "GET v1/me" to ::me,
        "GET v1/me/configurations" to ::configurations,
        "POST v1/phoneVerifications" to ::createPhoneVerification,
        "POST v1/phoneVerifications/{id}/verify" to ::verifyPhone,
        "GET v1/auth/phoneverification" to ::tempToken,
        "GET v1/surveys/{code}" to ::survey,
        "POST v1/me/verifications/{code}/form" to ::submitForm,
        "GET v1/me/verifications" to ::verifications,
        "GET v1/me/stats/kpi" to ::kpi,
        "GET v1/stats/kpi/history" to ::kpiHistory,
        "GET pages/{name}" to ::page,
        "GET v1/agreements/{type}" to ::agreement,
        "POST v1/me/agreements" to ::acceptAgreements,
    )

    fun start(port: Int = 8089) {
        stop()
        seed = File("stubs/server/seed.json").reader().use { gson.fromJson(it, Seed::class.java) }
        listOf(sessions, tempSessions, otps, lastOtps, verifiedPhones, verifiedTypes, answers, accepted).forEach { it.clear() }
        areas.forEach { it.reset() }
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    /** An area's seed data, stubs/server/[name], as [type]. */
    internal fun <T> seedFile(name: String, type: Class<T>): T = File("stubs/server/$name").reader().use { gson.fromJson(it, type) }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The last one-time code "sent by SMS" to [phone], or null. */
    fun lastOtp(phone: String): String? = lastOtps[phone]

    /** The answers that [phone]'s user sent for the form [code], or null. */
    fun answers(phone: String, code: String): Map<String, String>? = answers[user(phone).userId to code]

    /** The agreement types that [phone]'s user has accepted. */
    fun acceptedAgreements(phone: String): Set<String> = accepted[user(phone).userId].orEmpty()

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: 8089
        start(port)
        println("[stub server] listening on http://127.0.0.1:$port/")
    }

    private fun handle(exchange: HttpExchange) {
        val key = exchange.requestMethod + " " + exchange.requestURI.path.removePrefix("/")
        val (status, reply) = try {
            areas.forEach { it.before(key) }
            val (route, path) = routes.firstNotNullOfOrNull { (pattern, route) -> match(pattern, key)?.let { route to it } }
                ?: throw Failure(404, "NotFoundError", "Alamat tidak ditemukan")
            200 to route(Request(query(exchange.requestURI.rawQuery), path, exchange.requestHeaders, body(exchange)))
        } catch (e: Failure) {
            val fields = e.fields.map { (name, value) -> mapOf("name" to name, "value" to value) }
            e.status to mapOf("code" to e.code, "message" to e.message) + (if (fields.isEmpty()) emptyMap() else mapOf("fields" to fields))
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("code" to "ServerError", "message" to "Terjadi kesalahan pada server")
        }
        println("[stub server] $key -> $status")
        val bytes = (reply as? Bytes)?.bytes ?: ((reply as? Page)?.html ?: gson.toJson(reply)).toByteArray()
        exchange.responseHeaders.set("Content-Type", (reply as? Bytes)?.contentType ?: ((if (reply is Page) "text/html" else "application/json") + "; charset=utf-8"))
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The query's parameters; one given several times (a=1&a=2) has its values joined by commas ("1,2"). */
    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.groupBy({
            URLDecoder.decode(it.substringBefore('='), "UTF-8")
        }, { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }).mapValues { it.value.joinToString(",") }

    /** The path parameters if "METHOD path" [key] fits [pattern], whose {name} segments match any one segment. */
    private fun match(pattern: String, key: String): Map<String, String>? {
        val want = pattern.split(' ', '/')
        val have = key.split(' ', '/')
        if (want.size != have.size) return null
        val params = mutableMapOf<String, String>()
        for ((w, h) in want.zip(have)) {
            if (w.startsWith("{")) params[w.trim('{', '}')] = URLDecoder.decode(h, "UTF-8") else if (w != h) return null
        }
        return params
    }

    private fun body(exchange: HttpExchange): JsonElement? {
        val bytes = exchange.requestBody.readBytes()
        if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/octet-stream")) {
            return JsonObject().apply { addProperty("size", bytes.size) }
        }
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("multipart/form-data")) return multipart(bytes, type.substringAfter("boundary=").trim('"'))
        val text = String(bytes, Charsets.UTF_8)
        if (text.isBlank()) return null
        if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) {
            return JsonObject().apply { query(text).forEach { (name, value) -> addProperty(name, value) } }
        }
        return try {
            JsonParser.parseString(text).takeIf { it.isJsonObject || it.isJsonArray } ?: throw badRequest()
        } catch (e: Exception) {
            throw badRequest()
        }
    }

    /** A multipart body as an object: a text part's value by its name, the sizes in bytes of the file parts of a name. */
    private fun multipart(bytes: ByteArray, boundary: String): JsonObject = JsonObject().apply {
        val text = String(bytes, Charsets.ISO_8859_1)
        text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.forEach { part ->
            val headers = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
            if ("filename=" in headers) add(name, (get(name) as? com.google.gson.JsonArray ?: com.google.gson.JsonArray()).apply { add(content.length) }) else addProperty(name, String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
        }
    }

    internal fun badRequest() = Failure(400, "BadRequestError", "Permintaan tidak valid")

    internal fun invalid(fields: Map<String, String>) = Failure(422, "ValidationError", fields.values.first(), fields)

    internal fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    /** The users: the seed's, and those that registered since start(). */
    internal val users: MutableList<User> get() = seed.users

    /** The phone of the verification [id] of [type] whose code matched, once. */
    internal fun takeVerifiedPhone(id: String, type: String): String? =
        verifiedTypes[id]?.takeIf { it == type }?.let { verifiedTypes.remove(id); verifiedPhones.remove(id) }

    /** Whether [code] is the one sent under [id] for [type]; it is then used up. Where the code went, or null. */
    internal fun takeOtp(id: String, type: String, code: String?): String? =
        otps[id]?.takeIf { it.type == type && code != null && it.code.toIntOrNull() == code.toIntOrNull() }?.let { otps.remove(id)?.phone }

    /** The sessions open: access token to user. */
    internal val openSessions: MutableMap<String, User> get() = sessions

    internal fun user(phone: String) = seed.users.find { it.phone == phone } ?: throw Failure(404, "NotFoundError", "Nomor HP belum terdaftar")

    /** The session's user; a temporary session (a verified phone's) counts only where [temporary] allows it. */
    internal fun session(request: Request, temporary: Boolean = false): User {
        val token = request.headers.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7).orEmpty()
        return sessions[token] ?: tempSessions[token]?.takeIf { temporary }
            ?: throw Failure(401, "INVALID_AUTH_HEADER", "Sesi Anda telah berakhir, silakan masuk kembali")
    }

    internal fun newToken() = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")

    // GET v3/users/checkValidPhone?phone=P
    private fun checkValidPhone(request: Request): Any =
        mapOf("value" to seed.users.any { it.phone == request.query["phone"] })

    // POST v1/token {"grantType":"password","username","password","phoneVerificationId","otp"}
    private fun token(request: Request): Any {
        val body = request.fields ?: throw badRequest()
        if (body.text("grantType") != "password") throw badRequest()
        val user = user(body.text("username").orEmpty())
        if (user.blocked) throw Failure(401, "UserBlockedError", "Akun Anda diblokir")
        if (user.password != body.text("password")) throw Failure(401, "LoginFailedError", "Nomor HP atau kata sandi salah")
        if (user.needsOtp) {
            val otp = body.text("otp") ?: throw sendOtp(user)
            val id = body.text("phoneVerificationId")
            val sent = otps[id ?: ""]
            if (sent == null || sent.type != "login" || sent.phone != user.phone || sent.code != otp) throw Failure(422, "TokenInvalidError", "Kode OTP salah")
            otps.remove(id)
        }
        val accessToken = newToken()
        sessions[accessToken] = user
        return mapOf("accessToken" to accessToken, "tokenType" to "Bearer", "refreshToken" to newToken(), "expiresIn" to 3600)
    }

    /** "Sends" a new code to [phone] by SMS; its phoneVerificationId. */
    internal fun newOtp(phone: String, type: String): String {
        val id = UUID.randomUUID().toString()
        val code = "%04d".format(random.nextInt(10000))
        otps[id] = Otp(phone, code, type)
        lastOtps[phone] = code
        println("[stub server] SMS ke $phone: kode OTP Anda $code")
        return id
    }

    private fun sendOtp(user: User): Failure {
        val id = newOtp(user.phone, "login")
        val masked = user.phone.take(4) + "****" + user.phone.takeLast(4)
        return Failure(401, "NeedOTPError", "Masukkan kode OTP", mapOf("otpType" to "sms", "phoneVerificationId" to id, "otpDevice" to masked))
    }

    // GET v1/me
    private fun me(request: Request): Any {
        val user = session(request)
        return mapOf(
            "userId" to user.userId, "name" to user.name, "email" to user.email, "phone" to user.phone,
            "agentId" to user.agentId, "balance" to OrderRoutes.balance(user).toLong(),
            "dormantKpi" to kpiOf(user), "hasPin" to UserRoutes.hasPin(user),
            "pendingAgreements" to user.pendingAgreements - accepted[user.userId].orEmpty(),
        )
    }

    // GET v1/me/configurations  the seed's (minimumVersionCode: the oldest app version accepted)
    private fun configurations(request: Request): Any {
        session(request)
        // -Dstub.minimumVersionCode=<n>: the oldest app version that the server still accepts
        return seed.config.deepCopy().apply { System.getProperty("stub.minimumVersionCode")?.let { addProperty("minimumVersionCode", it.toInt()) } }
    }

    // POST v1/phoneVerifications (form phone, type)
    private fun createPhoneVerification(request: Request): Any {
        val body = request.fields ?: throw badRequest()
        val phone = body.text("phone").orEmpty().trim()
        if (phone.isEmpty()) throw invalid(mapOf("phone" to "Nomor HP wajib diisi"))
        val type = body.text("type") ?: throw badRequest()
        // a phone that registers has no user yet
        return mapOf("id" to newOtp(if (type == "register") UserRoutes.unregistered(phone) else user(phone).phone, type))
    }

    // POST v1/phoneVerifications/{id}/verify (form otp, type, phoneVerificationId)
    private fun verifyPhone(request: Request): Any {
        val id = request.path.getValue("id")
        val sent = otps[id]
        if (sent == null || sent.type == "login" || sent.code != request.fields?.text("otp")) throw Failure(422, "TokenInvalidError", "Kode OTP salah")
        otps.remove(id)
        verifiedPhones[id] = sent.phone
        verifiedTypes[id] = sent.type
        return mapOf("id" to id)
    }

    // GET v1/auth/phoneverification?id=  a temporary session for the verified phone's user, once
    private fun tempToken(request: Request): Any {
        val phone = verifiedPhones.remove(request.query["id"].orEmpty()) ?: throw Failure(422, "TokenInvalidError", "Nomor HP belum diverifikasi")
        val token = newToken()
        tempSessions[token] = user(phone)
        return mapOf("token" to token)
    }

    // GET v1/surveys/{code}
    private fun survey(request: Request): Any =
        mapOf("questions" to (seed.surveys[request.path["code"]] ?: throw Failure(404, "NotFoundError", "Formulir tidak ditemukan")))

    // POST v1/me/verifications/{code}/form {"answers": {questionId: answer}}; a survey needs every question answered,
    // a verification (by its id) its required fields, checked by VerificationRoutes
    private fun submitForm(request: Request): Any {
        val user = session(request, temporary = true)
        val code = request.path.getValue("code")
        val questions = seed.surveys[code]?.map { it.id }
        val required = questions ?: VerificationRoutes.required(user, code) ?: throw Failure(404, "NotFoundError", "Formulir tidak ditemukan")
        val given = (request.fields?.get("answers") as? JsonObject)?.entrySet()
            ?.associate { (id, answer) -> id to if (answer.isJsonPrimitive) answer.asString.trim() else "" }.orEmpty()
        val blank = (required + given.keys).distinct().filter { given[it].isNullOrEmpty() }
        if (blank.isNotEmpty() || given.isEmpty()) throw invalid(blank.associateWith { "Jawaban wajib diisi" })
        if (questions == null) VerificationRoutes.submitted(user, code, given)
        answers[user.userId to code] = given
        return emptyMap<String, Any>()
    }

    // GET v1/me/verifications  the seed's, or what they became since the app sent their forms (VerificationRoutes)
    private fun verifications(request: Request): Any {
        val user = session(request)
        return user.verifications.map {
            val status = VerificationRoutes.status(user, it.id) ?: it.status
            mapOf("id" to it.id, "code" to it.code, "title" to it.title, "status" to status, "isClickable" to (status in setOf("new", "failed", "waitingotp")))
        }
    }

    // GET v1/me/stats/kpi  this month's transaction target
    private fun kpi(request: Request): Any = kpiOf(session(request))

    private fun kpiOf(user: User) =
        mapOf("status" to if (user.dormant) "dormant" else "active", "target" to user.kpi.target, "achieved" to user.kpi.achieved)

    // GET v1/stats/kpi/history
    private fun kpiHistory(request: Request): Any = session(request).kpiHistory

    // GET pages/{name}
    private fun page(request: Request): Any = Page(seed.pages[request.path["name"]] ?: throw Failure(404, "NotFoundError", "Halaman tidak ditemukan"))

    // GET v1/agreements/{type}
    private fun agreement(request: Request): Any {
        val type = request.path.getValue("type")
        val content = seed.agreements[type] ?: throw Failure(404, "NotFoundError", "Perjanjian tidak ditemukan")
        // for a signed-in agent, the number of its own agreement
        val user = runCatching { session(request) }.getOrNull() ?: return mapOf("content" to content)
        return mapOf("content" to content, "agreementNumber" to "${type.uppercase()}/${user.agentId}")
    }

    // POST v1/me/agreements [{"type"}]
    private fun acceptAgreements(request: Request): Any {
        val user = session(request)
        val types = request.body?.takeIf { it.isJsonArray }?.asJsonArray?.map { (it as? JsonObject)?.text("type").orEmpty() } ?: throw badRequest()
        if (types.isEmpty() || types.any { it !in seed.agreements }) throw Failure(404, "NotFoundError", "Perjanjian tidak ditemukan")
        accepted.getOrPut(user.userId) { ConcurrentHashMap.newKeySet() } += types
        return emptyMap<String, Any>()
    }
}
