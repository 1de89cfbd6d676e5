/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the bills and top-ups. The
 * product catalogue (categories, operators with their number prefixes and plans), the customers
 * that bills are found for, the home tab's banners and the transfer banks come from
 * stubs/server/seed-recharge.json; the inquiries made are kept in memory. A bill whose order was paid
 * (OrderRoutes) is found paid ("lunas") at the next inquiry.
 */
package stubs.server

import com.google.gson.JsonObject
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.invalid
import stubs.server.StubServer.session
import stubs.server.StubServer.text
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal object RechargeRoutes : StubServer.StubArea {
    class Plan(val code: String = "", val name: String = "", val price: Double = 0.0, val description: String? = null)
    class Operator(
        val code: String = "", val name: String = "", val image: String? = null, val prefixes: List<String> = emptyList(), val plans: List<Plan> = emptyList(),
        val items: List<Map<String, String>>? = null, val billerName: String? = null, val links: List<Map<String, String>>? = null, // branchless banking (ProductRoutes)
    )
    class Type(val code: String = "", val name: String = "")
    class Category(val code: String = "", val name: String = "", val types: List<Type> = emptyList())
    class Customer(val name: String = "", val amount: Double = 0.0, val period: String = "")
    class Seed(
        val categories: List<Category> = emptyList(), val operators: Map<String, List<Operator>> = emptyMap(),
        val customers: Map<String, Map<String, Customer>> = emptyMap(), val banners: Map<String, List<Map<String, String>>> = emptyMap(),
        val banks: List<Map<String, Any>> = emptyList(), val products: List<Map<String, String>> = emptyList(),
    )

    private var seed = Seed()
    private val inquiries = ConcurrentHashMap<String, Map<String, Any?>>() // inquiry id -> the inquiry as answered
    private val prepaidInquiries = ConcurrentHashMap<String, Map<String, Any?>>()

    override fun reset() {
        seed = StubServer.seedFile("seed-recharge.json", Seed::class.java)
        inquiries.clear()
        prepaidInquiries.clear()
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/me/categories" to { r -> session(r); seed.categories },
        "GET v1/me/categories/{category}/types/{type}/operators" to { r -> session(r); operators(r) },
        "GET v1/me/categories/{category}/types/{type}/operators/{operator}" to { r -> session(r); operator(r.path["type"], r.path["operator"]) },
        "POST v2/prepaid/inquiries" to ::prepaidInquiry,
        "POST v2/inquiries" to ::inquiry,
        "GET v2/inquiries/{id}" to { r -> session(r); inquiries[r.path["id"]] ?: throw notFound("Tagihan tidak ditemukan") },
        "GET v3/products" to { r -> session(r); mapOf("products" to seed.products) },
        "GET v2/banners-apps" to { r -> session(r); mapOf("banners" to seed.banners[r.query["category"]].orEmpty()) },
        "GET v2/transfers/banks" to { r -> session(r); mapOf("banks" to seed.banks) },
        "POST publicapi/me" to ::order,
    )

    private fun notFound(message: String) = Failure(404, "NotFoundError", message)

    private fun operators(request: Request): List<Operator> {
        val category = seed.categories.find { it.code == request.path["category"] } ?: throw notFound("Kategori tidak ditemukan")
        if (category.types.none { it.code == request.path["type"] }) throw notFound("Produk tidak ditemukan")
        return seed.operators[request.path["type"]].orEmpty()
    }

    fun operator(type: String?, code: String?): Operator =
        seed.operators[type].orEmpty().find { it.code == code } ?: throw notFound("Produk tidak ditemukan")

    private fun plan(operator: Operator, code: String?): Plan = operator.plans.find { it.code == code } ?: throw notFound("Produk tidak ditemukan")

    private fun JsonObject.required(vararg names: String): List<String> {
        val missing = names.filter { text(it).isNullOrBlank() }
        if (missing.isNotEmpty()) throw invalid(missing.associateWith { "Wajib diisi" })
        return names.map { text(it)!!.trim() }
    }

    /** The customer of [type] with number [rechargeNo]; a product without customers takes any number. */
    private fun customer(type: String, rechargeNo: String): Customer? {
        val customers = seed.customers[type] ?: return null
        return customers[rechargeNo] ?: throw notFound("Nomor pelanggan tidak ditemukan")
    }

    // POST v2/prepaid/inquiries type, operatorCode, rechargeNo, planCode
    private fun prepaidInquiry(request: Request): Any {
        session(request)
        val (type, operatorCode, rechargeNo, planCode) = (request.fields ?: throw StubServer.badRequest()).required("type", "operatorCode", "rechargeNo", "planCode")
        val operator = operator(type, operatorCode)
        val plan = plan(operator, planCode)
        if (operator.prefixes.isNotEmpty() &&
            (rechargeNo.length !in 10..13 || !rechargeNo.all { it.isDigit() } || operator.prefixes.none { rechargeNo.startsWith(it) }))
            "Nomor tidak sesuai dengan operator ${operator.name}".let { throw Failure(422, "ValidationError", it, mapOf("rechargeNo" to it)) }
        val customer = customer(type, rechargeNo)
        val id = UUID.randomUUID().toString()
        val inquiry = mapOf(
            "id" to id, "productType" to type, "operatorCode" to operator.code, "operatorName" to operator.name,
            "planCode" to plan.code, "planName" to plan.name, "rechargeNo" to rechargeNo, "customerName" to customer?.name, "amount" to plan.price,
        )
        prepaidInquiries[id] = inquiry
        return inquiry
    }

    /** Whether an order of the bill of [type] for [number] was paid, by any agent. */
    private fun paid(type: String, number: String) =
        StubServer.users.any { user -> OrderRoutes.ordersOf(user).any { it.productType == type && it.customerNumber == number && it.status == "success" } }

    // POST v2/inquiries type, rechargeNo, operatorCode, planCode[, monthCount]
    private fun inquiry(request: Request): Any {
        session(request)
        val fields = request.fields ?: throw StubServer.badRequest()
        val (type, rechargeNo, operatorCode, planCode) = fields.required("type", "rechargeNo", "operatorCode", "planCode")
        val operator = operator(type, operatorCode)
        val plan = plan(operator, planCode)
        val months = fields.text("monthCount")?.let { it.toIntOrNull()?.takeIf { n -> n > 0 } ?: throw invalid(mapOf("monthCount" to "Jumlah bulan tidak valid")) }
        val customer = customer(type, rechargeNo) ?: throw notFound("Nomor pelanggan tidak ditemukan")
        if (customer.amount <= 0 || paid(type, rechargeNo)) throw Failure(422, "UnprocessableEntityError", "Tagihan sudah lunas")
        val amount = customer.amount * (months ?: 1)
        val id = UUID.randomUUID().toString()
        val details = listOfNotNull(
            mapOf("label" to "Produk", "value" to operator.name),
            mapOf("label" to "Nomor Pelanggan", "value" to rechargeNo),
            mapOf("label" to "Nama", "value" to customer.name),
            mapOf("label" to "Periode", "value" to customer.period).takeIf { customer.period.isNotEmpty() },
            months?.let { mapOf("label" to "Jumlah Bulan", "value" to "$it bulan") },
            mapOf("label" to "Tagihan", "value" to amount),
            mapOf("label" to "Biaya Admin", "value" to plan.price),
        )
        val inquiry = mapOf(
            "id" to id, "productType" to type, "operatorCode" to operator.code, "planCode" to plan.code, "rechargeNo" to rechargeNo,
            "customerName" to customer.name, "amount" to amount, "fee" to plan.price, "total" to amount + plan.price, "details" to details,
        )
        inquiries[id] = inquiry
        return inquiry
    }

    /** The amount that the agent typed (an e-money top-up), if any. */
    private fun amount(request: Request): Double? = request.fields?.text("amount")?.let {
        it.toDoubleOrNull()?.takeIf { amount -> amount >= 10000 } ?: throw invalid(mapOf("amount" to "Nominal minimal Rp 10.000"))
    }

    // POST publicapi/me type, inquiryId[, amount][, notificationPhone]: the order of a checked bill or
    // top-up, unpaid, among the agent's orders (OrderRoutes); an inquiry is ordered once.
    /** The banks that a transfer goes to. */
    fun banks(): List<Map<String, Any>> = seed.banks

    // POST publicapi/me type, planCode, accountNumber: a product of one price (the seed's products) for a
    // payment code of 10 to 16 digits, unpaid, among the agent's orders
    private fun productOrder(user: StubServer.User, request: Request): Any? {
        val fields = request.fields?.takeIf { it.has("planCode") && !it.has("inquiryId") } ?: return null
        val (type, planCode, accountNumber) = fields.required("type", "planCode", "accountNumber")
        val product = seed.products.find { it["type"] == type && it["planCode"] == planCode } ?: throw notFound("Produk tidak ditemukan")
        if (!accountNumber.matches(Regex("\\d{10,16}"))) throw invalid(mapOf("rechargeNo" to "Kode bayar harus 10 sampai 16 angka"))
        if (paid(type, accountNumber)) throw invalid(mapOf("rechargeNo" to "Tagihan sudah lunas"))
        val name = product["name"] ?: type
        return OrderRoutes.addOrder(user, name, type, accountNumber,
            listOf(OrderRoutes.Line("Kode Bayar", accountNumber), OrderRoutes.Line("Produk", name)), product.getValue("amount").toDouble())
    }

    private fun order(request: Request): Any {
        val user = session(request)
        CardsRoutes.transferOrder(user, request)?.let { return it }
        ProductRoutes.registerOrder(user, request)?.let { return it }
        productOrder(user, request)?.let { return it }
        val (type, inquiryId) = (request.fields ?: throw StubServer.badRequest()).required("type", "inquiryId")
        val typed = amount(request)
        val prepaid = prepaidInquiries[inquiryId]
        val inquiry = prepaid ?: inquiries[inquiryId]
        if (inquiry == null || inquiry["productType"] != type) throw notFound("Tagihan tidak ditemukan")
        prepaidInquiries.remove(inquiryId)
        inquiries.remove(inquiryId)
        val rechargeNo = inquiry["rechargeNo"] as String
        return if (prepaid != null) {
            val name = "${prepaid["operatorName"]} ${prepaid["planName"]}"
            OrderRoutes.addOrder(user, name, type, rechargeNo, listOfNotNull(
                OrderRoutes.Line("Nomor", rechargeNo), OrderRoutes.Line("Produk", name),
                (prepaid["customerName"] as String?)?.let { OrderRoutes.Line("Nama", it) }), typed ?: prepaid["amount"] as Double)
                .apply { operatorCode = prepaid["operatorCode"] as String }
        } else {
            @Suppress("UNCHECKED_CAST")
            val details = inquiry["details"] as List<Map<String, Any>>
            OrderRoutes.addOrder(user, operator(type, inquiry["operatorCode"] as String).name, type, rechargeNo,
                details.map { OrderRoutes.Line(it["label"] as String, (it["value"] as? Double)?.let { v -> "Rp %,.0f".format(java.util.Locale("in", "ID"), v) } ?: it["value"].toString()) },
                inquiry["total"] as Double)
        }
    }
}
