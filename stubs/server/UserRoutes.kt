/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the account endpoints of
 * sign-up, password reset, account settings, PIN and devices. Per-user data (PINs, the sessions of
 * other devices) comes from stubs/server/seed-user.json, keyed by phone; what the app changes is
 * kept in memory until the next start(). A code that an email would carry is printed, like an SMS's.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.text
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal object UserRoutes : StubServer.StubArea {

    private class Device(val id: String = "", val deviceName: String = "", val lastActive: String = "")

    private class Seed(val pins: Map<String, String> = emptyMap(), val devices: Map<String, List<Device>> = emptyMap())

    private val pins = ConcurrentHashMap<String, String>() // phone -> PIN
    private val devices = ConcurrentHashMap<String, MutableList<Device>>() // phone -> sessions on other devices
    private val passwordVerifications = ConcurrentHashMap<String, String>() // id -> phone whose password was checked
    private val registrations = ConcurrentHashMap<String, String>() // registration id -> phone
    private val emails = ConcurrentHashMap<String, String>() // email verification id -> the new address
    private class LoginRequest(val phone: String, val deviceName: String, val code: String, val at: java.time.OffsetDateTime)
    private val loginRequests = ConcurrentHashMap<String, LoginRequest>() // login verification id -> a login from another device, not yet let through

    override fun reset() {
        val seed = StubServer.seedFile("seed-user.json", Seed::class.java)
        listOf(pins, devices, passwordVerifications, registrations, emails, loginRequests).forEach { it.clear() }
        pins += seed.pins
        seed.devices.forEach { (phone, list) -> devices[phone] = list.toMutableList() }
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "POST v2/pinVerifications" to ::verifyPin,
        "PATCH v3/users/me/createPin" to ::createPin,
        "POST v2/passwordVerifications" to ::verifyPassword,
        "POST v2/users/checkPasswordStrength" to ::checkPasswordStrength,
        "PATCH v2/users/changePassword" to ::changePassword,
        "POST v2/users/resetPassword" to ::resetPassword,
        "PATCH v2/users/me" to ::changeProfile,
        "POST v3/users/me/email-verification" to ::requestEmailCode,
        "PATCH v3/users/me/update-email" to ::changeEmail,
        "POST v1/registrations" to ::createRegistration,
        "POST v1/users" to ::createUser,
        "GET v2/users/sessions/" to ::sessions,
        "DELETE v2/users/sessions/" to ::endOtherSessions, // before the next, whose {id} would match the empty segment
        "DELETE v2/users/sessions/{id}" to ::endSession,
        "POST v3/login-verification/{id}/confirm" to ::confirmLogin,
    )

    /** The names of [phone]'s sessions on other devices. */
    fun deviceNames(phone: String) = devices[phone].orEmpty().map { it.deviceName }

    fun hasPin(user: StubServer.User) = pins.containsKey(user.phone)

    /** [user]'s PIN, the one that every payment checks. */
    fun pin(user: StubServer.User): String? = pins[user.phone]

    /** [phone], if no user has it yet. */
    fun unregistered(phone: String): String {
        if (StubServer.users.any { it.phone == phone }) throw StubServer.invalid(mapOf("phone" to "Nomor HP sudah terdaftar"))
        return phone
    }

    private fun fields(request: Request) = request.fields ?: throw StubServer.badRequest()

    private fun id() = UUID.randomUUID().toString()

    /** The phone of a verification of one of [types] whose code matched, used up; else 422. */
    private fun verified(id: String?, vararg types: String): String =
        types.firstNotNullOfOrNull { StubServer.takeVerifiedPhone(id.orEmpty(), it) }
            ?: throw Failure(422, "TokenInvalidError", "Verifikasi nomor HP tidak berlaku, silakan ulangi")

    private fun strongPassword(password: String?): String {
        if (password == null || password.length < 8 || password.none { it.isDigit() } || password.none { it.isLetter() })
            throw StubServer.invalid(mapOf("password" to "Kata sandi minimal 8 karakter, berisi huruf dan angka"))
        return password
    }

    // POST v2/pinVerifications (form pin)
    private fun verifyPin(request: Request): Any {
        val user = StubServer.session(request)
        val pin = pins[user.phone] ?: throw Failure(422, "ValidationError", "Anda belum membuat PIN")
        if (pin != fields(request).text("pin")) throw Failure(401, "LoginFailedError", "PIN salah")
        return mapOf("id" to id())
    }

    // PATCH v3/users/me/createPin (form phoneVerificationId, pin)
    private fun createPin(request: Request): Any {
        val user = StubServer.session(request)
        val body = fields(request)
        val pin = body.text("pin").orEmpty()
        if (pin.length != 6 || !pin.all { it.isDigit() }) throw StubServer.invalid(mapOf("pin" to "PIN terdiri dari 6 angka"))
        if (verified(body.text("phoneVerificationId"), "change_pin", "first_pin_acc") != user.phone) throw StubServer.badRequest()
        pins[user.phone] = pin
        return emptyMap<String, Any>()
    }

    // POST v2/passwordVerifications (form password)
    private fun verifyPassword(request: Request): Any {
        val user = StubServer.session(request)
        if (user.password != fields(request).text("password")) throw StubServer.invalid(mapOf("password" to "Kata sandi salah"))
        return mapOf("id" to id().also { passwordVerifications[it] = user.phone })
    }

    // POST v2/users/checkPasswordStrength (form password)
    private fun checkPasswordStrength(request: Request): Any {
        strongPassword(fields(request).text("password"))
        return emptyMap<String, Any>()
    }

    // PATCH v2/users/changePassword (form phoneVerificationId, password)
    private fun changePassword(request: Request): Any {
        val user = StubServer.session(request)
        val body = fields(request)
        val password = strongPassword(body.text("password"))
        if (verified(body.text("phoneVerificationId"), "change_password") != user.phone) throw StubServer.badRequest()
        user.password = password
        return emptyMap<String, Any>()
    }

    // POST v2/users/resetPassword (form password, phoneVerificationId)
    private fun resetPassword(request: Request): Any {
        val body = fields(request)
        val password = strongPassword(body.text("password"))
        StubServer.user(verified(body.text("phoneVerificationId"), "reset_password")).password = password
        return emptyMap<String, Any>()
    }

    // PATCH v2/users/me (form name, passwordVerificationId)
    private fun changeProfile(request: Request): Any {
        val user = StubServer.session(request)
        val body = fields(request)
        val name = body.text("name").orEmpty().trim()
        if (name.length < 3) throw StubServer.invalid(mapOf("name" to "Nama minimal 3 huruf"))
        if (passwordVerifications.remove(body.text("passwordVerificationId").orEmpty()) != user.phone)
            throw Failure(422, "TokenInvalidError", "Verifikasi kata sandi tidak berlaku, silakan ulangi")
        user.name = name
        return emptyMap<String, Any>()
    }

    // POST v3/users/me/email-verification (form email)
    private fun requestEmailCode(request: Request): Any {
        StubServer.session(request)
        val email = fields(request).text("email").orEmpty().trim()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw StubServer.invalid(mapOf("email" to "Format email salah"))
        return mapOf("id" to StubServer.newOtp(email, "email").also { emails[it] = email })
    }

    // PATCH v3/users/me/update-email (form email, emailVerificationId, otp)
    private fun changeEmail(request: Request): Any {
        val user = StubServer.session(request)
        val body = fields(request)
        val id = body.text("emailVerificationId").orEmpty()
        if (emails[id] != body.text("email") || StubServer.takeOtp(id, "email", body.text("otp")) == null)
            throw Failure(422, "TokenInvalidError", "Kode verifikasi salah")
        user.email = emails.remove(id)!!
        return emptyMap<String, Any>()
    }

    // POST v1/registrations (form phone)
    private fun createRegistration(request: Request): Any {
        val phone = unregistered(fields(request).text("phone").orEmpty().trim())
        if (!Regex("08[0-9]{8,11}").matches(phone)) throw StubServer.invalid(mapOf("phone" to "Nomor HP tidak valid"))
        return mapOf("id" to id().also { registrations[it] = phone })
    }

    // POST v1/users?skip_nik= {"registrationId", "phoneVerificationId", "name", "password", "referralCode"}
    private fun createUser(request: Request): Any {
        val body = fields(request)
        val phone = registrations[body.text("registrationId").orEmpty()] ?: throw Failure(404, "NotFoundError", "Pendaftaran tidak ditemukan")
        val name = body.text("name").orEmpty().trim()
        if (name.length < 3) throw StubServer.invalid(mapOf("name" to "Nama minimal 3 huruf"))
        val password = strongPassword(body.text("password"))
        val referral = body.text("referralCode").orEmpty()
        if (referral.isNotEmpty() && StubServer.users.none { it.agentId == referral }) throw StubServer.invalid(mapOf("referralCode" to "Kode referal tidak ditemukan"))
        if (verified(body.text("phoneVerificationId"), "register") != phone) throw StubServer.badRequest()
        registrations.remove(body.text("registrationId"))
        val number = StubServer.users.size + 1001
        val user = StubServer.User("usr-$number", name, "", unregistered(phone), password, "AGN-$number")
        StubServer.users += user
        return mapOf("userId" to user.userId)
    }

    // GET v2/users/sessions/  this device's session first, then the others
    private fun sessions(request: Request): Any {
        val user = StubServer.session(request)
        val current = mapOf("id" to "current", "deviceName" to "Perangkat ini", "lastActive" to "Sekarang", "isCurrent" to true)
        return mapOf("sessions" to listOf(current) + devices[user.phone].orEmpty().map {
            mapOf("id" to it.id, "deviceName" to it.deviceName, "lastActive" to it.lastActive, "isCurrent" to false)
        })
    }

    /**
     * The device [deviceName] asks to log in as [phone]: a login verification with its code, and the
     * push message that tells the agent's device about it.
     */
    fun loginFromAnotherDevice(phone: String, deviceName: String): Map<String, String> {
        val user = StubServer.user(phone)
        val id = id()
        val at = java.time.OffsetDateTime.now(java.time.ZoneOffset.ofHours(7)).withNano(0)
        val code = (1000 + java.util.Random().nextInt(9000)).toString() // the new device is asked for it
        loginRequests[id] = LoginRequest(user.phone, deviceName, code, at)
        return mapOf(
            "deeplink" to "multi_login", "login_verification_id" to id, "otp" to code,
            "notification_title" to "Ada yang mencoba masuk ke akun Anda", "notification_text" to "Jika ini Anda, berikan kode di bawah ke perangkat baru.",
            "device_name" to deviceName, "device_info" to "Android", "login_date" to at.toString(), "geolocation" to "Jakarta, Indonesia",
        )
    }

    // POST v3/login-verification/{id}/confirm  the agent lets the other device's login through: it joins the sessions
    private fun confirmLogin(request: Request): Any {
        val user = StubServer.session(request)
        val login = loginRequests[request.path["id"]]?.takeIf { it.phone == user.phone && it.at.plusMinutes(2).isAfter(java.time.OffsetDateTime.now()) }
            ?: throw Failure(404, "NotFoundError", "Permintaan masuk tidak ditemukan atau sudah kedaluwarsa")
        loginRequests.remove(request.path["id"])
        devices.getOrPut(user.phone) { mutableListOf() }.add(0, Device("ses-" + id().take(8), login.deviceName, "Sekarang"))
        return emptyMap<String, Any>()
    }

    // DELETE v2/users/sessions/{id}
    private fun endSession(request: Request): Any {
        val user = StubServer.session(request)
        if (devices[user.phone]?.removeIf { it.id == request.path["id"] } != true) throw Failure(404, "NotFoundError", "Sesi tidak ditemukan")
        return sessions(request)
    }

    // DELETE v2/users/sessions/  every session of the user but this one
    private fun endOtherSessions(request: Request): Any {
        val user = StubServer.session(request)
        val token = request.headers.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        devices.remove(user.phone)
        StubServer.openSessions.entries.removeIf { it.value === user && it.key != token }
        return sessions(request)
    }
}
