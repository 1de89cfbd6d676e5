/*
 * Stand-in for the app's back end (stubs/server), not part of the app: its orders and payment.
 * Each agent's orders, balance and balance movements start from stubs/server/seed-order.json and
 * change as the app pays, confirms or cancels; the ways to pay and the promo codes come from the
 * same file (an agent's coupons from CouponRoutes). Nothing is ever paid: the balance kept here is the agent's one balance,
 * which [move] lowers for every payment by it (the shop's, a parcel's and the agent credit's too) and raises for a paid top-up.
 */
package stubs.server

import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.User
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object OrderRoutes : StubServer.StubArea {
    class Line(val name: String = "", val value: String = "")
    class Payment(
        val type: String = "", val code: String = "", val name: String = "", val accountNumber: String? = null,
        val accountName: String? = null, val imageUrl: String? = null, val instructions: List<String> = emptyList(),
        val agent: Map<String, Any?>? = null, val createdAt: String? = null,
    )

    class Order(
        val id: String = "", var status: String = "pending", val createdAt: String = "", var expiredAt: String? = null,
        var currentDate: String? = null, val productName: String = "", val productType: String = "",
        val customerNumber: String? = null, val items: List<Line> = emptyList(), val amount: Double = 0.0,
        var fee: Double = 0.0, var discount: Double = 0.0, var uniqueCode: Double = 0.0, var total: Double = 0.0, var promoCode: String? = null,
        var payment: Payment? = null, var randomDiscount: RandomDiscount? = null, var operatorCode: String? = null,
    )

    /** A share of what was paid, drawn at payment, given back to the balance. */
    class RandomDiscount(val amount: Double, val percentage: Double, val note: String)

    class Method(
        val type: String = "", val code: String = "", val name: String = "", val description: String? = null,
        val fee: Double = 0.0, val needPin: Boolean = false, val extraInfo: String? = null,
        val accountNumber: String? = null, val accountName: String? = null, val instructions: List<String> = emptyList(),
        val agent: Map<String, Any?>? = null,
    )

    class Group(val type: String = "", val title: String = "", val methods: List<Method> = emptyList())
    /** A promo code: a fixed [amount] off, or (with [randomPercent], min and max) a share drawn at a balance payment. */
    class Promo(val code: String = "", val description: String = "", val amount: Double = 0.0, val minAmount: Double = 0.0, val randomPercent: List<Double>? = null)
    class Movement(val id: String = "", val description: String = "", val amount: Double = 0.0, val balance: Double = 0.0, val date: String = "", val orderId: String? = null)

    private class Seed(
        val methods: List<Group> = emptyList(), val promos: List<Promo> = emptyList(),
        val orders: Map<String, List<Order>> = emptyMap(), val wallet: Map<String, List<Movement>> = emptyMap(),
    )

    private var seed = Seed()
    private val orders = ConcurrentHashMap<String, MutableList<Order>>() // phone -> orders, newest first
    private val balances = ConcurrentHashMap<String, Double>() // phone -> balance, once it moved
    private val movements = ConcurrentHashMap<String, MutableList<Movement>>() // phone -> balance movements, newest first
    private const val PAGE_SIZE = 10

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v2/orders" to ::list,
        "GET publicapi/me" to ::list,
        "GET v2/orders/{orderId}" to ::detail,
        "GET v2/paymentMethods" to ::paymentMethods,
        "POST v2/discounts" to ::discount,
        "POST v3/orders/{orderId}/pay" to ::pay,
        "POST v2/orders/{orderId}/confirmPayment" to ::confirm,
        "POST v2/orders/{orderId}/cancel" to ::cancel,
        "GET v1/wallet/list" to ::walletList,
        "GET v1/wallet/summary" to ::walletSummary,
        "GET v2/invoice/{orderId}/print" to ::invoice,
    )

    override fun reset() {
        seed = StubServer.seedFile("seed-order.json", Seed::class.java)
        orders.clear()
        balances.clear()
        movements.clear()
        seed.orders.forEach { (phone, list) -> orders[phone] = list.onEach { it.total = it.amount + it.fee - it.discount }.toMutableList() }
        seed.wallet.forEach { (phone, list) -> movements[phone] = list.toMutableList() }
    }

    private fun now() = OffsetDateTime.now(ZoneOffset.ofHours(7)).withNano(0)

    /** [user]'s balance as the payments here left it. */
    fun balance(user: User): Double = balances[user.phone] ?: user.balance.toDouble()

    /**
     * Moves [user]'s balance by [amount] (below 0 takes from it) with the movement [id], "[description]", in its history:
     * every payment by the balance and every paid top-up, whichever part of the back end it is for.
     */
    fun move(user: User, amount: Double, description: String, id: String, orderId: String? = null) {
        val balance = balance(user) + amount
        if (balance < 0) throw Failure(422, "WalletFailedError", "Saldo tidak cukup")
        balances[user.phone] = balance
        movements.getOrPut(user.phone) { mutableListOf() }.add(0, Movement(id, description, amount, balance, now().toString(), orderId))
    }

    /** [user]'s orders, newest first. */
    fun ordersOf(user: User): MutableList<Order> = orders.getOrPut(user.phone) { mutableListOf() }

    /** A new unpaid order of [user], for the parts of the back end where orders are made. */
    fun addOrder(user: User, productName: String, productType: String, customerNumber: String?, items: List<Line>, amount: Double): Order {
        val created = now()
        val id = "ORD-" + created.toLocalDate().toString().replace("-", "") + "-" + "%04d".format(ordersOf(user).size + 1)
        return Order(id, "pending", created.toString(), null, null, productName, productType, customerNumber, items, amount, total = amount)
            .also { ordersOf(user).add(0, it) }
    }

    private fun order(request: Request, user: User): Order {
        val id = request.path["orderId"] ?: request.query["orderId"] ?: request.fields?.text("orderId")
        return ordersOf(user).find { it.id == id } ?: throw Failure(404, "NotFoundError", "Pesanan tidak ditemukan")
    }

    private fun method(type: String?, code: String?): Method =
        seed.methods.flatMap { it.methods }.find { it.type == type && it.code == code } ?: throw StubServer.invalid(mapOf("paymentCode" to "Metode pembayaran tidak dikenal"))

    /** The order with the server's clock, and an unpaid order past its time marked expired. */
    private fun shown(order: Order): Order {
        val at = now()
        if (order.status in listOf("pending", "waiting") && order.expiredAt?.let { OffsetDateTime.parse(it).isBefore(at) } == true) order.status = "expired"
        return order.apply { currentDate = at.toString() }
    }

    // GET v2/orders?status=S&page=P&productType=T (also GET publicapi/me): status "" or "all" lists every order, no T every type
    private fun list(request: Request): Any {
        val user = session(request)
        val status = request.query["status"].orEmpty()
        val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val type = request.query["productType"].orEmpty()
        val all = ordersOf(user).map(::shown).filter { (status.isEmpty() || status == "all" || it.status == status) && (type.isEmpty() || it.productType == type) }
        return mapOf("items" to all.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE), "page" to page, "hasNext" to (all.size > page * PAGE_SIZE))
    }

    // GET v2/orders/{orderId}
    private fun detail(request: Request): Any {
        val user = session(request)
        return shown(order(request, user))
    }

    // GET v2/paymentMethods?orderId=I: the balance pays only an order it covers
    private fun paymentMethods(request: Request): Any {
        val user = session(request)
        val order = order(request, user)
        val balance = balance(user)
        return mapOf("groups" to seed.methods.map { group ->
            mapOf("type" to group.type, "title" to group.title, "methods" to group.methods.map {
                val covered = it.type != "balance" || balance >= order.amount + it.fee
                mapOf(
                    "type" to it.type, "code" to it.code, "name" to it.name, "fee" to it.fee, "needPin" to it.needPin,
                    "available" to covered, "extraInfo" to it.extraInfo,
                    "description" to (if (it.type == "balance") "Saldo Rp " + rupiah(balance) else it.description),
                )
            })
        })
    }

    private fun promo(code: String?, order: Order, method: Method, user: User): Promo =
        seed.promos.find { it.code.equals(code, ignoreCase = true) }?.takeIf { order.amount >= it.minAmount && (it.randomPercent == null || method.type == "balance") }
            ?: CouponRoutes.promo(user, code, order)
            ?: throw Failure(422, "InvalidPromoCodeError", "Kode promo tidak berlaku untuk pesanan ini")

    // POST v2/discounts (form: couponCode, orderId, paymentType, paymentCode)
    private fun discount(request: Request): Any {
        val user = session(request)
        val body = request.fields ?: throw StubServer.badRequest()
        val order = order(request, user)
        val promo = promo(body.text("couponCode"), order, method(body.text("paymentType"), body.text("paymentCode")), user)
        return mapOf("couponCode" to promo.code, "description" to promo.description, "amount" to promo.amount)
    }

    // POST v3/orders/{orderId}/pay {"paymentType","paymentCode","promoCode"?,"pin"?} (a debit card: "xcoId","otp"?)
    private fun pay(request: Request): Any {
        val user = session(request)
        val body: JsonObject = request.fields ?: throw StubServer.badRequest()
        val order = shown(order(request, user))
        if (order.status != "pending") throw Failure(422, "OrderAlreadyPaidError", "Pesanan ini tidak bisa dibayar lagi")
        val method = method(body.text("paymentType"), body.text("paymentCode"))
        if (method.needPin && body.text("pin") != UserRoutes.pin(user)) throw Failure(401, "LoginFailedError", "PIN salah")
        val promo = body.text("promoCode")?.let { promo(it, order, method, user) }
        val discount = promo?.amount ?: 0.0
        // a transfer is told apart by a code of three digits added to its amount, from the order's number
        val unique = if (method.type == "bank_transfer") 100.0 + order.id.filter { it.isDigit() }.takeLast(3).toInt() * 37 % 900 else 0.0
        val total = order.amount + method.fee + unique - discount
        if (method.type == "balance") {
            move(user, -total, "Pembayaran " + order.id, "TRX-" + order.id, order.id)
            order.randomDiscount = promo?.takeIf { it.randomPercent != null }?.let { random ->
                val (min, max) = random.randomPercent!!
                val percentage = Math.round((min + Random.nextDouble() * (max - min)) * 10) / 10.0
                RandomDiscount(Math.round(total * percentage / 100).toDouble(), percentage, random.description)
            }?.also { move(user, it.amount, it.note, "DSC-" + order.id, order.id) }
        }
        if (method.type == "oneklik") CardsRoutes.debit(user, order.id, body.text("xcoId"), body.text("otp"), total)
        val paidNow = method.type == "balance" || method.type == "oneklik"
        if (paidNow && order.productType == "TOPUP") move(user, order.amount, "Isi Saldo " + order.id, "TOP-" + order.id, order.id)
        CouponRoutes.use(user, body.text("promoCode"))
        return order.apply {
            fee = method.fee
            this.discount = discount
            uniqueCode = unique
            this.total = total
            promoCode = body.text("promoCode")
            status = if (paidNow) "success" else "waiting"
            expiredAt = if (paidNow) null else now().plusHours(24).toString()
            val account = method.accountNumber?.let { if (method.type == "bank_transfer") it else it + order.id.filter { c -> c.isDigit() }.takeLast(8) }
            payment = Payment(method.type, method.code, method.name, account, method.accountName, null, method.instructions, method.agent,
                now().toString().takeIf { method.type == "agent_point" })
        }
    }

    // POST v2/orders/{orderId}/confirmPayment: the agent says the transfer is made
    private fun confirm(request: Request): Any {
        val user = session(request)
        val order = shown(order(request, user))
        if (order.status != "waiting") throw Failure(422, "OrderAlreadyPaidError", "Pesanan ini tidak menunggu pembayaran")
        return order.apply { status = "verifying" }
    }

    // POST v2/orders/{orderId}/cancel
    private fun cancel(request: Request): Any {
        val user = session(request)
        val order = shown(order(request, user))
        if (order.status !in listOf("pending", "waiting")) throw Failure(422, "ValidationError", "Pesanan ini tidak bisa dibatalkan")
        return order.apply { status = "canceled" }
    }

    private fun monthOf(request: Request, user: User): List<Movement> {
        val month = request.query["month"]?.toIntOrNull() ?: throw StubServer.badRequest()
        val year = request.query["year"]?.toIntOrNull() ?: throw StubServer.badRequest()
        return movements[user.phone].orEmpty().filter { OffsetDateTime.parse(it.date).let { d -> d.monthValue == month && d.year == year } }
    }

    // GET v1/wallet/list?month&year&timezone&page
    private fun walletList(request: Request): Any {
        val user = session(request)
        val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val all = monthOf(request, user)
        return mapOf("items" to all.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE), "page" to page, "hasNext" to (all.size > page * PAGE_SIZE))
    }

    // GET v1/wallet/summary?month&year&timezone
    private fun walletSummary(request: Request): Any {
        val all = monthOf(request, session(request))
        return mapOf("totalIn" to all.filter { it.amount > 0 }.sumOf { it.amount }, "totalOut" to all.filter { it.amount < 0 }.sumOf { -it.amount })
    }

    // GET v2/invoice/{orderId}/print?total&timezone: a paid order's receipt for a Bluetooth printer (ESC/POS), showing
    // the agent's selling price [total] (not below what was paid) as the amount paid
    private fun invoice(request: Request): Any {
        val user = session(request)
        val order = order(request, user)
        if (order.status != "success") throw Failure(422, "ValidationError", "Struk hanya untuk pesanan yang berhasil")
        val total = request.query["total"]?.toDoubleOrNull()?.takeIf { it >= order.total }
            ?: throw StubServer.invalid(mapOf("total" to "Harga jual minimal Rp " + rupiah(order.total)))
        val zone = request.query["timezone"]?.let { runCatching { java.time.ZoneId.of(it) }.getOrNull() } ?: ZoneOffset.ofHours(7)
        val date = OffsetDateTime.parse(order.createdAt).atZoneSameInstant(zone).toLocalDateTime().toString().replace('T', ' ')
        val row = { left: String, right: String -> left + " ".repeat(maxOf(1, 32 - left.length - right.length)) + right }
        val lines = listOf("\u001ba\u0001\u001bE\u0001" + user.name + "\u001bE\u0000", "STRUK PEMBAYARAN\u001ba\u0000", "-".repeat(32),
            order.id, date, order.productName) + order.items.filter { !it.value.startsWith("Rp") }.map { row(it.name, it.value) } +
            listOf("-".repeat(32), "\u001bE\u0001" + row("TOTAL", "Rp " + rupiah(total)) + "\u001bE\u0000", "Terima kasih")
        return mapOf("orderId" to order.id, "text" to lines.joinToString("\n"))
    }

    private fun rupiah(value: Double) = "%,d".format(value.toLong()).replace(',', '.')
}
