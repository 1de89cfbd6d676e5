/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the agents' coupons. Each
 * agent's coupons (by phone) start from stubs/server/seed-coupon.json; a coupon fits an order of at
 * least its minimum amount while it is valid and some are left, and one is used up with each order
 * paid with its code (OrderRoutes asks here for codes that are not promo codes). The coupon bundles
 * for sale are the plans of the product type "coupon" (RechargeRoutes' catalogue); what each holds is
 * in the same seed file. Buying one makes an order; once it is paid, its coupons are the agent's.
 */
package stubs.server

import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.User
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object CouponRoutes : StubServer.StubArea {
    class Coupon(
        val code: String = "", val title: String = "", val amount: Double = 0.0, val minAmount: Double = 0.0,
        var validUntil: String = "", val description: String = "", val terms: String = "", val imageUrl: String? = null,
        var quantity: Int = 0,
    )

    class Bundle(val operator: String = "", val imageUrl: String? = null, val terms: String = "", val count: Int = 0, val days: Long = 0, val coupon: Coupon = Coupon())

    private class Seed(val coupons: Map<String, List<Coupon>> = emptyMap(), val bundles: Map<String, Bundle> = emptyMap())

    private var seed = Seed()
    private val coupons = ConcurrentHashMap<String, MutableList<Coupon>>() // phone -> coupons held
    private val bought = ConcurrentHashMap<String, String>() // order id -> the bundle's plan code, until the order is paid

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v2/discounts" to { r -> mapOf("items" to held(session(r))) },
        "GET v2/discounts/check" to ::check,
        "GET v1/me/categories/{category}/types/{type}/operators/{operator}/plans/{plan}" to ::plan,
        "POST v1/transactions" to ::buy,
        "GET v1/me/coupons" to ::mine,
    )

    override fun reset() {
        coupons.clear()
        bought.clear()
        seed = StubServer.seedFile("seed-coupon.json", Seed::class.java)
        seed.coupons.forEach { (phone, list) -> coupons[phone] = list.toMutableList() }
    }

    /** The coupons that [user] holds and can still use. */
    fun held(user: User): List<Coupon> = granted(user)
        .filter { it.quantity > 0 && OffsetDateTime.parse(it.validUntil).isAfter(OffsetDateTime.now()) }

    /** [user]'s coupons, with those of the bundles bought and paid since. */
    private fun granted(user: User): List<Coupon> {
        val held = coupons.getOrPut(user.phone) { mutableListOf() }
        OrderRoutes.ordersOf(user).filter { it.status == "success" && bought.containsKey(it.id) }.forEach { order ->
            val bundle = seed.bundles.getValue(bought.remove(order.id)!!)
            val coupon = held.find { it.code == bundle.coupon.code }
                ?: with(bundle.coupon) { Coupon(code, title, amount, minAmount, "", description, terms, imageUrl, 0).also { held.add(it) } }
            coupon.quantity += bundle.count
            coupon.validUntil = OffsetDateTime.now().plusDays(bundle.days).withNano(0).toString()
        }
        return held
    }

    // GET v2/discounts/check?orderId=I: the coupons held that fit the order
    private fun check(request: Request): Any {
        val user = session(request)
        val order = OrderRoutes.ordersOf(user).find { it.id == request.query["orderId"] } ?: throw Failure(404, "NotFoundError", "Pesanan tidak ditemukan")
        return mapOf("items" to held(user).filter { order.amount >= it.minAmount })
    }

    /** [code] as a discount on [order] if [user] holds that coupon and it fits; null if [user] holds no such coupon. */
    fun promo(user: User, code: String?, order: OrderRoutes.Order): OrderRoutes.Promo? {
        val coupon = granted(user).find { it.code.equals(code, ignoreCase = true) } ?: return null
        if (coupon !in held(user) || order.amount < coupon.minAmount) throw Failure(422, "InvalidCouponError", "Kupon tidak berlaku untuk pesanan ini")
        return OrderRoutes.Promo(coupon.code, coupon.title, coupon.amount, coupon.minAmount)
    }

    /** One of [user]'s coupons [code] used up by an order paid with it. */
    fun use(user: User, code: String?) {
        coupons[user.phone].orEmpty().find { it.code.equals(code, ignoreCase = true) }?.let { it.quantity-- }
    }

    // GET v1/me/categories/{category}/types/{type}/operators/{operator}/plans/{plan}: a coupon bundle for sale
    private fun plan(request: Request): Any {
        session(request)
        val plan = RechargeRoutes.operator(request.path["type"], request.path["operator"]).plans.find { it.code == request.path["plan"] }
            ?: throw Failure(404, "NotFoundError", "Produk tidak ditemukan")
        val bundle = seed.bundles[plan.code] ?: throw Failure(404, "NotFoundError", "Produk tidak ditemukan")
        return mapOf("code" to plan.code, "name" to plan.name, "price" to plan.price, "description" to plan.description,
            "imageUrl" to bundle.imageUrl, "terms" to bundle.terms, "value" to bundle.count * bundle.coupon.amount)
    }

    // POST v1/transactions {"type","planCode","accountNumber"}: a coupon bundle bought, as an unpaid order (a pay-later
    // repayment: PayLaterRoutes)
    private fun buy(request: Request): Any {
        val user = session(request)
        val body = request.fields ?: throw StubServer.badRequest()
        if (body.text("type") != "coupon") return PayLaterRoutes.transaction(user, body)
        val planCode = body.text("planCode")
        val bundle = seed.bundles[planCode] ?: throw Failure(404, "NotFoundError", "Produk tidak ditemukan")
        val plan = RechargeRoutes.operator("coupon", bundle.operator).plans.first { it.code == planCode }
        val order = OrderRoutes.addOrder(user, plan.name, "coupon", null,
            listOf(OrderRoutes.Line("Produk", plan.name), OrderRoutes.Line("Isi", "${bundle.count} x ${bundle.coupon.title}")), plan.price)
        bought[order.id] = plan.code
        return mapOf("orderId" to order.id, "status" to order.status)
    }

    // GET v1/me/coupons: the coupons held, with how many are left
    private fun mine(request: Request): Any = mapOf("items" to held(session(request)).map {
        mapOf("title" to it.title, "description" to it.description, "terms" to it.terms, "imageUrl" to it.imageUrl,
            "type" to "AMOUNT", "value" to it.amount, "expiresAt" to it.validUntil, "quantity" to it.quantity)
    })
}
