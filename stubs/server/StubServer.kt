/*
 * Stand-in for the app's back end (stubs/server), not part of the app. An HTTP server on 127.0.0.1
 * (port 8089 unless told otherwise) that answers the endpoints that the built jobs call. It keeps
 * what the app sends in memory (sessions, one-time codes) and computes its answers from that and
 * from its seed data, stubs/server/seed.json, read from the working directory (the project dir)
 * at every start(). Nothing is ever paid or sent: a code that an SMS would carry is printed.
 *
 * Endpoints: one line per "METHOD path" in `routes`; add new ones there. Errors always answer
 * {"code": ..., "message": ..., "fields": [{"name": ..., "value": ...}]} (fields only when there are).
 *
 * In a test:  StubServer.start() ... StubServer.lastOtp("081298765432") ... StubServer.stop()
 * Alone, from the project dir (after `mvn -q -B -o test-compile`):
 *   mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=target/test.cp
 *   java -cp target/test-classes:$(cat target/test.cp) stubs.server.StubServer [port]
 */
package stubs.server

import com.google.gson.Gson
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
    private class User(
        val userId: String = "", val name: String = "", val email: String = "", val phone: String = "",
        val password: String = "", val agentId: String = "", val balance: Long = 0,
        val dormant: Boolean = false, val blocked: Boolean = false, val needsOtp: Boolean = false,
    )

    private class Seed(val config: JsonObject = JsonObject(), val users: List<User> = emptyList())
    private class Request(val query: Map<String, String>, val headers: Headers, val body: JsonObject?)
    private class Failure(val status: Int, val code: String, message: String, val fields: Map<String, String> = emptyMap()) :
        Exception(message)

    private class Otp(val phone: String, val code: String)

    private val gson = Gson()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private var seed = Seed()
    private val sessions = ConcurrentHashMap<String, User>() // access token -> user
    private val otps = ConcurrentHashMap<String, Otp>() // phoneVerificationId -> the code sent for it
    private val lastOtps = ConcurrentHashMap<String, String>() // phone -> the last code sent to it

    private val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v3/users/checkValidPhone" to ::checkValidPhone,
        "POST v1/token" to ::token,
        "GET v1/me" to ::me,
        "GET v1/me/configurations" to ::configurations,
    )

    fun start(port: Int = 8089) {
        stop()
        seed = File("stubs/server/seed.json").reader().use { gson.fromJson(it, Seed::class.java) }
        sessions.clear()
        otps.clear()
        lastOtps.clear()
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The last one-time code "sent by SMS" to [phone], or null. */
    fun lastOtp(phone: String): String? = lastOtps[phone]

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: 8089
        start(port)
        println("[stub server] listening on http://127.0.0.1:$port/")
    }

    private fun handle(exchange: HttpExchange) {
        val key = exchange.requestMethod + " " + exchange.requestURI.path.removePrefix("/")
        val (status, reply) = try {
            val route = routes[key] ?: throw Failure(404, "NotFoundError", "Alamat tidak ditemukan")
            200 to route(Request(query(exchange.requestURI.rawQuery), exchange.requestHeaders, body(exchange)))
        } catch (e: Failure) {
            val fields = e.fields.map { (name, value) -> mapOf("name" to name, "value" to value) }
            e.status to mapOf("code" to e.code, "message" to e.message) + (if (fields.isEmpty()) emptyMap() else mapOf("fields" to fields))
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("code" to "ServerError", "message" to "Terjadi kesalahan pada server")
        }
        println("[stub server] $key -> $status")
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun body(exchange: HttpExchange): JsonObject? {
        val text = exchange.requestBody.reader().readText()
        if (text.isBlank()) return null
        return try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw badRequest()
        }
    }

    private fun badRequest() = Failure(400, "BadRequestError", "Permintaan tidak valid")

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun session(request: Request): User {
        val token = request.headers.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)
        return sessions[token ?: ""] ?: throw Failure(401, "INVALID_AUTH_HEADER", "Sesi Anda telah berakhir, silakan masuk kembali")
    }

    private fun newToken() = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")

    // GET v3/users/checkValidPhone?phone=P
    private fun checkValidPhone(request: Request): Any =
        mapOf("value" to seed.users.any { it.phone == request.query["phone"] })

    // POST v1/token {"grantType":"password","username","password","phoneVerificationId","otp"}
    private fun token(request: Request): Any {
        val body = request.body ?: throw badRequest()
        if (body.text("grantType") != "password") throw badRequest()
        val user = seed.users.find { it.phone == body.text("username") }
            ?: throw Failure(404, "NotFoundError", "Nomor HP belum terdaftar")
        if (user.blocked) throw Failure(401, "UserBlockedError", "Akun Anda diblokir")
        if (user.password != body.text("password")) throw Failure(401, "LoginFailedError", "Nomor HP atau kata sandi salah")
        if (user.needsOtp) {
            val otp = body.text("otp") ?: throw sendOtp(user)
            val id = body.text("phoneVerificationId")
            val sent = otps[id ?: ""]
            if (sent == null || sent.phone != user.phone || sent.code != otp) throw Failure(422, "TokenInvalidError", "Kode OTP salah")
            otps.remove(id)
        }
        val accessToken = newToken()
        sessions[accessToken] = user
        return mapOf("accessToken" to accessToken, "tokenType" to "Bearer", "refreshToken" to newToken(), "expiresIn" to 3600)
    }

    private fun sendOtp(user: User): Failure {
        val id = UUID.randomUUID().toString()
        val code = "%04d".format(random.nextInt(10000))
        otps[id] = Otp(user.phone, code)
        lastOtps[user.phone] = code
        println("[stub server] SMS ke ${user.phone}: kode OTP Anda $code")
        val masked = user.phone.take(4) + "****" + user.phone.takeLast(4)
        return Failure(401, "NeedOTPError", "Masukkan kode OTP", mapOf("otpType" to "sms", "phoneVerificationId" to id, "otpDevice" to masked))
    }

    // GET v1/me
    private fun me(request: Request): Any {
        val user = session(request)
        return mapOf(
            "userId" to user.userId, "name" to user.name, "email" to user.email, "phone" to user.phone,
            "agentId" to user.agentId, "balance" to user.balance,
            "dormantKpi" to mapOf("status" to if (user.dormant) "dormant" else "active"),
        )
    }

    // GET v1/me/configurations
    private fun configurations(request: Request): Any {
        session(request)
        return seed.config
    }
}
