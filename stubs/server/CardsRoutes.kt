/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the wallet top-up and the
 * debit cards. A top-up is an order of the amount (stubs/server/OrderRoutes.kt keeps it), paid like
 * any other order. The debit cards start from seed-cards.json; the bank's side of them (the card
 * SDK's pages, stubs/oneklik) registers a card and sets its limit with a one-time token given here.
 */
package stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object CardsRoutes : StubServer.StubArea {
    private const val MIN_TOP_UP = 10_000L
    private const val MAX_TOP_UP = 10_000_000L
    private const val MIN_LIMIT = 100_000L
    private const val MAX_LIMIT = 25_000_000L

    class Card(val xcoId: String = "", val maskedNumber: String = "", var limit: Double = 0.0)
    private class Seed(val cards: Map<String, List<Card>> = emptyMap(), val accounts: Map<String, String> = emptyMap(), val terms: String = "")
    private class Transfer(val bankName: String, val account: String, val owner: String, val fee: Double)

    private var seed = Seed()
    private val transfers = ConcurrentHashMap<String, Transfer>() // inquiry id -> the account found

    private val cards = ConcurrentHashMap<String, MutableList<Card>>() // phone -> registered cards
    private val sdkTokens = ConcurrentHashMap<String, String>() // one-time card SDK token -> phone
    private val nextId = AtomicInteger(2000)
    private val otpSessions = ConcurrentHashMap<String, String>() // "phone order" -> the bank's session of that card payment
    private val sentOtps = ConcurrentHashMap<String, String>() // bank session -> the phoneVerificationId of the OTP sent for it

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "POST api/v1/wallet/topup" to ::topUp,
        "GET bca/oneklik/token" to ::sdkToken,
        "GET bca/oneklik/credentials" to { request -> mapOf("credentials" to cardsOf(session(request).phone)) },
        "DELETE bca/oneklik/credentials/{xcoId}" to ::deleteCard,
        "POST bca/oneklik/sdk/cards" to ::registerCard,
        "POST bca/oneklik/sdk/limit" to ::setLimit,
        "POST bca/oneklik/otp" to ::sendOtp,
        "POST v2/transfers/inquiry" to ::transferInquiry,
        "POST v2/transfers/validate" to ::validateTransfer,
        "GET v2/transfers/terms" to { request -> session(request); mapOf("terms" to seed.terms) },
    )

    override fun reset() {
        cards.clear()
        sdkTokens.clear()
        nextId.set(2000)
        otpSessions.clear()
        sentOtps.clear()
        transfers.clear()
        seed = StubServer.seedFile("seed-cards.json", Seed::class.java)
        seed.cards.forEach { (phone, list) -> cards[phone] = list.toMutableList() }
    }

    /** [phone]'s registered debit cards. */
    fun cardsOf(phone: String): MutableList<Card> = cards.getOrPut(phone) { mutableListOf() }

    // POST api/v1/wallet/topup amount=N
    private fun topUp(request: Request): Any {
        val user = session(request)
        if (!EmoneyRoutes.hasKtp(user.phone)) throw Failure(403, "ForbiddenError", "Lengkapi data KTP dulu untuk isi saldo")
        val amount = request.fields?.text("amount")?.toLongOrNull()
        if (amount == null || amount < MIN_TOP_UP || amount > MAX_TOP_UP)
            throw Failure(422, "ValidationError", "Nominal top up antara Rp 10.000 dan Rp 10.000.000", mapOf("amount" to "Nominal tidak valid"))
        return OrderRoutes.addOrder(user, "Top Up Saldo", "TOPUP", user.phone, listOf(OrderRoutes.Line("Nominal", rupiah(amount))), amount.toDouble())
    }

    private fun rupiah(amount: Long) = "Rp " + "%,d".format(amount).replace(',', '.')

    // GET bca/oneklik/token: a one-time token that the card SDK's pages take
    private fun sdkToken(request: Request): Any {
        val user = session(request)
        val token = StubServer.newToken()
        sdkTokens[token] = user.phone
        return mapOf("token" to token, "publicKey" to "PK-" + user.agentId, "userId" to user.userId)
    }

    // DELETE bca/oneklik/credentials/{xcoId}
    private fun deleteCard(request: Request): Any {
        if (!cardsOf(session(request).phone).removeIf { it.xcoId == request.path["xcoId"] }) throw Failure(404, "NotFoundError", "Kartu tidak ditemukan")
        return emptyMap<String, String>()
    }

    /**
     * Pays [total] of [orderId] with the card [xcoId], within its daily limit: the bank first answers
     * need_otp with the phones it can send the code to, then takes the code sent (POST bca/oneklik/otp).
     */
    fun debit(user: StubServer.User, orderId: String, xcoId: String?, otp: String?, total: Double) {
        val card = cardsOf(user.phone).find { it.xcoId == xcoId } ?: throw Failure(404, "NotFoundError", "Kartu tidak ditemukan")
        if (total > card.limit) throw Failure(422, "PaymentFailedError", "Melebihi limit harian kartu")
        val session = otpSessions.getOrPut(user.phone + " " + orderId) { StubServer.newToken().take(12) }
        if (otp == null || StubServer.takeOtp(sentOtps[session].orEmpty(), "oneklik", otp) == null) {
            val fields = linkedMapOf("sessionId" to session, "referenceId" to orderId, "Nomor HP terdaftar di bank" to masked(user.phone))
            throw Failure(422, "need_otp", if (otp == null) "Masukkan kode OTP dari bank" else "Kode OTP salah", fields)
        }
        otpSessions.remove(user.phone + " " + orderId)
    }

    private fun masked(phone: String) = phone.take(4) + "****" + phone.takeLast(4)

    // POST bca/oneklik/otp {"requestId","credential","reference"}: the bank sends the code of a card payment
    private fun sendOtp(request: Request): Any {
        val user = session(request)
        val body = request.fields ?: throw StubServer.badRequest()
        val session = body.text("requestId").orEmpty()
        if (otpSessions[user.phone + " " + body.text("reference")] != session || body.text("credential") != masked(user.phone)) throw StubServer.badRequest()
        sentOtps[session] = StubServer.newOtp(user.phone, "oneklik")
        return emptyMap<String, String>()
    }

    // POST v2/transfers/inquiry bankCode=B&bankNo=N: the account's owner, as the bank names it
    private fun transferInquiry(request: Request): Any {
        session(request)
        val bankCode = request.fields?.text("bankCode").orEmpty()
        val account = request.fields?.text("bankNo").orEmpty()
        @Suppress("UNCHECKED_CAST")
        val bank = RechargeRoutes.banks().find { it["code"] == bankCode } ?: throw Failure(404, "NotFoundError", "Bank tidak ditemukan")
        val owner = seed.accounts["$bankCode $account"] ?: throw Failure(404, "NotFoundError", "Rekening tidak ditemukan")
        val id = "TRF-" + StubServer.newToken().take(8)
        transfers[id] = Transfer(bank["name"] as String, account, owner, (bank["fee"] as Number).toDouble())
        return mapOf("inquiryId" to id, "accountName" to owner)
    }

    // POST v2/transfers/validate amount=N&notificationPhone=P&note=T
    private fun validateTransfer(request: Request): Any {
        session(request)
        val amount = request.fields?.text("amount")?.toLongOrNull()
        if (amount == null || amount < MIN_TOP_UP || amount > MAX_LIMIT) throw Failure(422, "ValidationError", "Nominal transfer antara Rp 10.000 dan Rp 25.000.000")
        return mapOf("valid" to true)
    }

    /** The order of a transfer found by POST v2/transfers/inquiry ({"type","inquiryId","amount"}), once; null for another order. */
    fun transferOrder(user: StubServer.User, request: Request): Any? {
        val transfer = transfers.remove(request.fields?.text("inquiryId").orEmpty()) ?: return null
        val amount = request.fields?.text("amount")?.toLongOrNull() ?: throw StubServer.badRequest()
        return OrderRoutes.addOrder(user, "Transfer ke " + transfer.bankName, request.fields?.text("type").orEmpty(), transfer.account,
            listOf(OrderRoutes.Line("Penerima", transfer.owner), OrderRoutes.Line("Rekening", transfer.bankName + " " + transfer.account),
                OrderRoutes.Line("Nominal", rupiah(amount)), OrderRoutes.Line("Biaya", rupiah(transfer.fee.toLong()))), amount + transfer.fee)
    }

    private fun tokenPhone(request: Request): String =
        sdkTokens.remove(request.fields?.text("token").orEmpty()) ?: throw Failure(401, "InvalidTokenError", "Sesi pendaftaran kartu berakhir")

    // POST bca/oneklik/sdk/cards token=T&cardNumber=N (the bank's page): a 16-digit card number
    private fun registerCard(request: Request): Any {
        val number = request.fields?.text("cardNumber").orEmpty()
        if (!number.matches(Regex("\\d{16}"))) throw Failure(422, "ValidationError", "Nomor kartu harus 16 angka")
        val list = cardsOf(tokenPhone(request))
        val card = Card("XCO-" + nextId.incrementAndGet(), number.take(4) + " **** **** " + number.takeLast(4), 5_000_000.0)
        list.add(card)
        return mapOf("xcoId" to card.xcoId, "message" to "Kartu terdaftar")
    }

    // POST bca/oneklik/sdk/limit token=T&xcoId=X&limit=N (the bank's page)
    private fun setLimit(request: Request): Any {
        val limit = request.fields?.text("limit")?.toLongOrNull()
        if (limit == null || limit < MIN_LIMIT || limit > MAX_LIMIT) throw Failure(422, "ValidationError", "Limit antara Rp 100.000 dan Rp 25.000.000")
        val card = cardsOf(tokenPhone(request)).find { it.xcoId == request.fields?.text("xcoId") } ?: throw Failure(404, "NotFoundError", "Kartu tidak ditemukan")
        card.limit = limit.toDouble()
        return mapOf("message" to "Limit diubah", "limit" to rupiah(limit))
    }
}
