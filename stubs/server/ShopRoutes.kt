/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the wholesale shop. Its
 * catalogue (categories, products sold by merchants, promotions), the coupons, the ways to pay and
 * the delivery areas come from stubs/server/seed-shop.json; each agent (by phone) has a cart, an
 * address book with one active address, an applied coupon, and the payments and orders that its
 * checkouts made. Kept in memory from every start(); answers are computed from it. Nothing is paid:
 * a virtual account or transfer payment waits; one by the balance (with a PIN check) is done, taken from
 * the balance that OrderRoutes keeps (refused when it does not cover it).
 */
package stubs.server

import com.google.gson.JsonObject
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.invalid
import stubs.server.StubServer.session
import stubs.server.StubServer.text
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.OffsetDateTime
import javax.imageio.ImageIO
import java.time.ZoneOffset

internal object ShopRoutes : StubServer.StubArea {

    class Category(val id: String = "", val name: String = "")
    class Product(
        val id: Int = 0, val name: String = "", val categoryId: String = "", val merchantId: Int = 0, val price: Double = 0.0,
        val unit: String = "", var stock: Int = 0, val description: String = "", val images: List<String> = emptyList(),
        val variantName: String = "", val variantValue: String = ""
    )
    class Merchant(val id: Int = 0, val name: String = "", val location: String = "", val deliveryFee: Double = 0.0, val areas: List<String> = emptyList())
    class Banner(val id: String = "", val title: String = "", val imageUrl: String = "", val productIds: List<Int> = emptyList())
    class Coupon(val code: String = "", val title: String = "", val description: String = "", val expiryDate: String = "", val amount: Double = 0.0, val minimum: Double = 0.0)
    class Option(val code: String = "", val name: String = "", val fee: Double = 0.0, val accountNumber: String = "", val instructions: List<Map<String, Any>> = emptyList())
    class Method(val paymentMethod: String = "", val name: String = "", val options: List<Option> = emptyList())
    class Area(val code: String = "", val name: String = "", val latitude: Double = 0.0, val longitude: Double = 0.0)
    class Address(
        val id: Int = 0, var label: String = "", var recipientName: String = "", var recipientPhone: String = "", var fullAddress: String = "",
        var locationCode: String = "", var note: String = "", val isEditable: Boolean = true, val phone: String = ""
    )

    private class Seed(
        val categories: List<Category> = emptyList(), val products: List<Product> = emptyList(), val merchants: List<Merchant> = emptyList(),
        val banners: List<Banner> = emptyList(), val coupons: List<Coupon> = emptyList(), val methods: List<Method> = emptyList(),
        val areas: List<Area> = emptyList(), val minimumOrder: Double = 0.0, val addresses: Map<String, List<Address>> = emptyMap()
    )

    private class Line(val id: Int, val variantId: Int, var quantity: Int, var note: String = "", var selected: Boolean = true)

    private class Payment(
        val id: String, val method: Method, val option: Option, val createdAt: OffsetDateTime, var status: String,
        val subtotal: Double, val deliveryFee: Double, val couponCode: String, val discount: Double, val uniqueCode: Double,
        val orders: List<Map<String, Any?>>
    ) {
        val total get() = subtotal + deliveryFee - discount + uniqueCode + option.fee
    }

    /** One agent's shop. */
    private class State(val cartId: Int, addresses: List<Address>) {
        val lines = mutableListOf<Line>()
        val addresses = addresses.map { Address(it.id, it.label, it.recipientName, it.recipientPhone, it.fullAddress, it.locationCode, it.note, it.isEditable, it.phone) }.toMutableList()
        var activeId = addresses.firstOrNull()?.id
        var coupon: Coupon? = null
        val payments = mutableListOf<Payment>()
    }

    private var seed = Seed()
    private val states = mutableMapOf<String, State>()
    private var nextId = 5000

    override fun reset() {
        seed = StubServer.seedFile("seed-shop.json", Seed::class.java)
        states.clear()
        nextId = 5000
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/categories" to ::categories,
        "GET v1/banners" to ::banners,
        "GET v1/banners/{bannerId}" to ::bannerProducts,
        "GET v1/products" to ::products,
        "GET v1/products/{variantId}" to ::product,
        "GET v1/carts" to ::cart,
        "GET v1/carts/stats" to ::cartStats,
        "POST v1/carts" to ::putInCart,
        "DELETE v1/carts" to ::deleteFromCart,
        "POST v1/carts/{cartId}/merchants/{merchantId}/items/{itemId}" to ::note,
        "POST v1/carts/confirm" to ::confirmCart,
        "GET v1/locations" to ::addresses,
        "GET v1/locations/geometry" to ::area,
        "GET v1/locations/{phone}" to ::agentAddress,
        "POST v1/locations" to ::saveAddress,
        "DELETE v1/locations/{locationId}" to ::deleteAddress,
        "PUT v1/locations/{locationId}/select" to ::selectAddress,
        "GET v1/coupons" to ::coupons,
        "GET v1/coupons/remove" to ::removeCoupon,
        "GET v1/coupons/{code}/apply" to ::applyCoupon,
        "GET v1/payments/methods" to ::methods,
        "GET v1/checkout/confirm" to ::canPayByVirtualAccount,
        "POST v1/checkout" to ::checkout,
        "GET v1/payments" to ::payments,
        "GET v1/sales/first" to ::paymentDetail,
        "GET v1/orders" to ::orders,
        "GET v1/orders/{orderId}" to ::order,
        "GET v1/orders/{orderId}/pdf" to ::orderPdf,
        "GET v1/shippings/{orderId}/track" to ::tracking,
        "GET images/{name}" to ::image,
    )

    private fun state(request: Request): State = session(request).phone.let { phone ->
        synchronized(states) { states.getOrPut(phone) { State(newId(), seed.addresses[phone].orEmpty()) } }
    }

    private fun newId() = synchronized(this) { ++nextId }

    private fun now() = OffsetDateTime.now(ZoneOffset.ofHours(7)).withNano(0)

    private fun product(id: Int?) = seed.products.find { it.id == id } ?: throw Failure(404, "NotFoundError", "Barang tidak ditemukan")

    private fun merchant(id: Int) = seed.merchants.first { it.id == id }

    private fun card(product: Product) = mapOf(
        "id" to product.id, "name" to product.name, "price" to product.price, "unit" to product.unit,
        "imageUrl" to product.images.firstOrNull().orEmpty(), "stock" to product.stock
    )

    private fun active(state: State) = state.addresses.find { it.id == state.activeId }

    /** Whether [merchant] delivers to the active address. */
    private fun delivers(state: State, merchant: Merchant) = active(state)?.let { it.locationCode in merchant.areas } == true

    /** The picked lines that can be bought now: in stock, from a merchant who delivers. */
    private fun payable(state: State) = state.lines.filter { line ->
        val product = product(line.variantId)
        line.selected && product.stock >= line.quantity && delivers(state, merchant(product.merchantId))
    }

    private fun subtotal(lines: List<Line>) = lines.sumOf { product(it.variantId).price * it.quantity }

    private fun deliveryFee(lines: List<Line>) = lines.map { product(it.variantId).merchantId }.distinct().sumOf { merchant(it).deliveryFee }

    private fun discount(state: State, lines: List<Line>) = state.coupon?.amount?.coerceAtMost(subtotal(lines)) ?: 0.0

    // GET v1/categories
    private fun categories(request: Request): Any {
        session(request)
        return mapOf("items" to seed.categories)
    }

    // GET v1/banners
    private fun banners(request: Request): Any {
        session(request)
        return mapOf("items" to seed.banners.map { mapOf("id" to it.id, "title" to it.title, "imageUrl" to it.imageUrl) })
    }

    // GET v1/banners/{bannerId}: the promotion's products; an unknown one is a bad request
    private fun bannerProducts(request: Request): Any {
        session(request)
        val banner = seed.banners.find { it.id == request.path["bannerId"] } ?: throw Failure(400, "BadRequestError", "Promo tidak ditemukan")
        return mapOf("items" to banner.productIds.map { card(product(it)) })
    }

    // GET v1/products?categoryId=&search=&limit=&page= (with realm=, the agent's own store products: AgentRoutes)
    private fun products(request: Request): Any {
        if (request.query["realm"] != null) return AgentRoutes.routes.getValue("GET v1/products")(request)
        session(request)
        val category = request.query["categoryId"]
        val search = request.query["search"]?.trim()?.lowercase()
        val limit = request.query["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 10
        val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val found = seed.products.filter { (category == null || it.categoryId == category) && (search == null || search in it.name.lowercase()) }
        return mapOf("items" to found.drop((page - 1) * limit).take(limit).map(::card))
    }

    // GET v1/products/{variantId}
    private fun product(request: Request): Any {
        session(request)
        val product = product(request.path["variantId"]?.toIntOrNull())
        return mapOf(
            "id" to product.id, "name" to product.name, "price" to product.price, "unit" to product.unit, "stock" to product.stock,
            "merchantName" to merchant(product.merchantId).name, "description" to product.description,
            "images" to product.images.map { "http://${request.headers.getFirst("Host")}/images/$it" },
            "variantName" to product.variantName, "variantValue" to product.variantValue,
            "shareUrl" to "http://127.0.0.1/grosir/produk/${product.id}"
        )
    }

    // GET images/{name}: a product's picture, of one plain colour (the catalogue has no photos)
    private fun image(request: Request): Any {
        if (seed.products.none { request.path["name"] in it.images }) throw Failure(404, "NotFoundError", "Gambar tidak ditemukan")
        val picture = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().run { color = Color(0x2E7D32); fillRect(0, 0, 96, 96); dispose() }
        return StubServer.Bytes("image/png", ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray())
    }

    // GET v1/carts: the lines by merchant, with what the picked ones that can be bought come to
    private fun cart(request: Request): Any {
        val state = state(request)
        val lines = payable(state)
        return mapOf(
            "cartId" to state.cartId, "minimumOrder" to seed.minimumOrder, "couponCode" to state.coupon?.code.orEmpty(),
            "discount" to discount(state, lines), "total" to subtotal(lines) + deliveryFee(lines),
            "merchants" to state.lines.groupBy { product(it.variantId).merchantId }.map { (id, group) ->
                val merchant = merchant(id)
                mapOf(
                    "merchantId" to id, "name" to merchant.name, "location" to merchant.location, "deliveryFee" to merchant.deliveryFee,
                    "isEligible" to delivers(state, merchant),
                    "products" to group.map { line ->
                        val product = product(line.variantId)
                        mapOf(
                            "id" to line.id, "productId" to product.id, "name" to product.name, "variant" to product.variantValue,
                            "unit" to product.unit, "imageUrl" to product.images.firstOrNull().orEmpty(), "price" to product.price,
                            "quantity" to line.quantity, "stock" to product.stock, "note" to line.note, "isActive" to true,
                            "isSelected" to line.selected
                        )
                    }
                )
            }
        )
    }

    // GET v1/carts/stats
    private fun cartStats(request: Request): Any = mapOf("totalItem" to state(request).lines.sumOf { it.quantity })

    // POST v1/carts: {"variantId","quantity","note"} puts a product in; {"items":[{"id","quantity","isSelected"}]} keeps the lines' quantities and picks
    private fun putInCart(request: Request): Any {
        val state = state(request)
        val body = request.fields ?: throw StubServer.badRequest()
        body.getAsJsonArray("items")?.let { items ->
            items.map { it.asJsonObject }.forEach { item ->
                val line = state.lines.find { it.id == item.get("id").asInt } ?: throw Failure(404, "NotFoundError", "Barang tidak ada di keranjang")
                val quantity = item.get("quantity").asInt
                if (quantity < 1 || quantity > product(line.variantId).stock) throw invalid(mapOf("quantity" to "Jumlah melebihi stok"))
                line.quantity = quantity
                line.selected = item.get("isSelected").asBoolean
            }
            return emptyMap<String, Any>()
        }
        val product = product(body.get("variantId")?.asInt)
        val quantity = body.get("quantity")?.asInt ?: 1
        val line = state.lines.find { it.variantId == product.id }
        if ((line?.quantity ?: 0) + quantity > product.stock) throw Failure(422, "UnprocessableEntityError", "Stok ${product.name} tidak cukup")
        if (line != null) line.quantity += quantity else state.lines += Line(newId(), product.id, quantity, body.text("note").orEmpty())
        return emptyMap<String, Any>()
    }

    // DELETE v1/carts?itemIds=..&itemIds=.. | ?itemId= | ?merchantId= | (nothing: all)
    private fun deleteFromCart(request: Request): Any {
        val state = state(request)
        val ids = (request.query["itemIds"] ?: request.query["itemId"])?.split(',')?.mapNotNull { it.toIntOrNull() }
        val merchantId = request.query["merchantId"]?.toIntOrNull()
        state.lines.removeAll { line ->
            when {
                ids != null -> line.id in ids
                merchantId != null -> product(line.variantId).merchantId == merchantId
                else -> true
            }
        }
        return emptyMap<String, Any>()
    }

    // POST v1/carts/{cartId}/merchants/{merchantId}/items/{itemId} {"note"}
    private fun note(request: Request): Any {
        val state = state(request)
        val line = state.lines.find { it.id == request.path["itemId"]?.toIntOrNull() } ?: throw Failure(404, "NotFoundError", "Barang tidak ada di keranjang")
        line.note = request.fields?.text("note").orEmpty().take(200)
        return mapOf("id" to line.id, "note" to line.note)
    }

    /** The picked lines that can be paid now, or why the cart can't go on. */
    private fun checkable(state: State): List<Line> {
        if (active(state) == null) throw invalid(mapOf("address" to "Alamat pengiriman belum diatur"))
        val lines = payable(state)
        if (lines.isEmpty()) throw Failure(422, "UnprocessableEntityError", "Tidak ada barang yang bisa dikirim ke alamat ini")
        if (subtotal(lines) < seed.minimumOrder) throw Failure(422, "UnprocessableEntityError", "Belanja belum mencapai minimal pembelian")
        return lines
    }

    // POST v1/carts/confirm {"itemIds"}: the cart may go on to shipping
    private fun confirmCart(request: Request): Any {
        val state = state(request)
        val lines = checkable(state)
        return mapOf("status" to "draft", "totalPrice" to subtotal(lines), "deliveryFee" to deliveryFee(lines))
    }

    private fun shown(address: Address, state: State) = mapOf(
        "id" to address.id, "isActive" to (address.id == state.activeId), "label" to address.label,
        "recipientName" to address.recipientName, "recipientPhone" to address.recipientPhone, "fullAddress" to address.fullAddress,
        "locationCode" to address.locationCode, "note" to address.note, "isEditable" to address.isEditable,
        "phone" to address.recipientPhone, "name" to address.recipientName, "address" to address.fullAddress
    )

    // GET v1/locations?search=
    private fun addresses(request: Request): Any {
        val state = state(request)
        val search = request.query["search"]?.trim()?.lowercase()
        val found = state.addresses.filter { search == null || search in (it.label + " " + it.fullAddress).lowercase() }
        return mapOf("items" to found.map { shown(it, state) })
    }

    // GET v1/locations/geometry?code=: a served area, by its code or name
    private fun area(request: Request): Any {
        session(request)
        val code = request.query["code"]?.trim().orEmpty()
        val area = seed.areas.find { it.code == code || it.name.equals(code, ignoreCase = true) }
            ?: throw invalid(mapOf("code" to "Area ini belum dilayani"))
        return mapOf("code" to area.code, "latitude" to area.latitude, "longitude" to area.longitude)
    }

    /** Where another agent's shop is: its own active address. */
    private fun agentShop(phone: String): Address? =
        (states[phone]?.let { active(it) } ?: seed.addresses[phone]?.firstOrNull())

    // GET v1/locations/{phone}: the shop address of the agent with this phone
    private fun agentAddress(request: Request): Any {
        val user = session(request)
        val phone = request.path["phone"].orEmpty()
        val agent = StubServer.users.find { it.phone == phone && it.phone != user.phone && !it.blocked }
        val address = agent?.let { agentShop(phone) } ?: throw invalid(mapOf("phone" to "Nomor HP bukan milik agen lain"))
        return mapOf("address" to mapOf("name" to agent.name, "phone" to phone, "address" to address.fullAddress, "locationCode" to address.locationCode))
    }

    // POST v1/locations: {"phone"} adds another agent's shop; {"receiverName","receiverPhone","locationCode","fullAddress","note"} saves a receiver at an area
    private fun saveAddress(request: Request): Any {
        val state = state(request)
        val body: JsonObject = request.fields ?: throw StubServer.badRequest()
        val address = body.text("phone")?.let { phone ->
            val agent = StubServer.users.find { it.phone == phone } ?: throw invalid(mapOf("phone" to "Nomor HP bukan milik agen lain"))
            val shop = agentShop(phone) ?: throw invalid(mapOf("phone" to "Agen belum punya alamat"))
            if (state.addresses.any { it.phone == phone }) throw Failure(422, "UnprocessableEntityError", "Alamat agen ini sudah ada")
            Address(newId(), agent.name, agent.name, phone, shop.fullAddress, shop.locationCode, "Toko ${agent.name}", false, phone)
                .also { state.addresses += it }
        } ?: run {
            val name = body.text("receiverName")?.trim().orEmpty()
            val phone = body.text("receiverPhone")?.trim().orEmpty()
            val area = seed.areas.find { it.code == body.text("locationCode") }
            val errors = listOfNotNull(
                ("receiverName" to "Nama penerima wajib diisi").takeIf { name.isEmpty() },
                ("receiverPhone" to "Nomor HP 9 sampai 13 angka").takeIf { phone.length !in 9..13 || !phone.all { it.isDigit() } },
                ("locationCode" to "Area belum dilayani").takeIf { area == null }
            ).toMap()
            if (errors.isNotEmpty()) throw invalid(errors)
            // An edit (the same area) keeps the address's label, and its lines and note where none are sent
            val same = state.addresses.find { it.isEditable && it.locationCode == area!!.code }
            (same ?: Address(newId(), "Alamat $name", fullAddress = area!!.name, locationCode = area.code, note = "Rumah $name")
                .also { state.addresses += it }).apply {
                recipientName = name
                recipientPhone = phone
                body.text("fullAddress")?.takeIf { it.isNotBlank() }?.let { fullAddress = it }
                body.text("note")?.takeIf { it.isNotBlank() }?.let { note = it }
            }
        }
        if (state.activeId == null) state.activeId = address.id
        return mapOf("id" to address.id.toString())
    }

    private fun address(state: State, request: Request) =
        state.addresses.find { it.id.toString() == request.path["locationId"] } ?: throw Failure(404, "NotFoundError", "Alamat tidak ditemukan")

    // DELETE v1/locations/{locationId}
    private fun deleteAddress(request: Request): Any {
        val state = state(request)
        state.addresses.remove(address(state, request))
        if (active(state) == null) state.activeId = state.addresses.firstOrNull()?.id
        return emptyMap<String, Any>()
    }

    // PUT v1/locations/{locationId}/select
    private fun selectAddress(request: Request): Any {
        val state = state(request)
        state.activeId = address(state, request).id
        return emptyMap<String, Any>()
    }

    // GET v1/coupons
    private fun coupons(request: Request): Any {
        session(request)
        return mapOf("items" to seed.coupons)
    }

    // GET v1/coupons/{code}/apply: for a cart that comes to the coupon's minimum
    private fun applyCoupon(request: Request): Any {
        val state = state(request)
        val coupon = seed.coupons.find { it.code == request.path["code"] } ?: throw Failure(404, "NotFoundError", "Kupon tidak ditemukan")
        if (subtotal(payable(state)) < coupon.minimum) throw Failure(422, "UnprocessableEntityError", "Belanja belum mencapai minimal kupon")
        state.coupon = coupon
        return emptyMap<String, Any>()
    }

    // GET v1/coupons/remove
    private fun removeCoupon(request: Request): Any {
        state(request).coupon = null
        return emptyMap<String, Any>()
    }

    // GET v1/payments/methods: the shop's ways to pay (items) and, on the same path, the parcels' (methods)
    private fun methods(request: Request): Any {
        val user = session(request)
        return mapOf("items" to seed.methods, "hasPin" to UserRoutes.hasPin(user), "methods" to SendRoutes.methods)
    }

    // GET v1/checkout/confirm: false while a virtual account payment still waits
    private fun canPayByVirtualAccount(request: Request): Any =
        state(request).payments.none { it.method.paymentMethod == "virtual_account" && it.status == "waiting" }

    // POST v1/checkout {"paymentMethod","optionCode","pinVerificationId"}: pays the payable lines; an order for each merchant
    private fun checkout(request: Request): Any {
        val state = state(request)
        val body = request.fields ?: throw StubServer.badRequest()
        val method = seed.methods.find { it.paymentMethod == body.text("paymentMethod") }
        val option = method?.options?.find { it.code == body.text("optionCode") } ?: throw invalid(mapOf("paymentMethod" to "Metode pembayaran tidak dikenal"))
        if (method.paymentMethod == "balance" && body.text("pinVerificationId").isNullOrEmpty()) throw Failure(401, "UnauthorizedPinError", "Masukkan PIN untuk membayar")
        val lines = checkable(state)
        val id = "PAY-${newId()}"
        val orders = lines.groupBy { product(it.variantId).merchantId }.map { (merchantId, group) ->
            val merchant = merchant(merchantId)
            mapOf(
                "id" to newId(), "name" to merchant.name, "location" to merchant.location, "fee" to merchant.deliveryFee, "shipperName" to "",
                "items" to group.map { line ->
                    val product = product(line.variantId)
                    mapOf("name" to product.name, "quantity" to line.quantity, "unit" to product.unit, "price" to product.price,
                        "totalPrice" to product.price * line.quantity, "note" to line.note)
                }
            )
        }
        val unique = if (method.paymentMethod == "bank_transfer") (100 + state.payments.size * 37 % 900).toDouble() else 0.0
        val payment = Payment(
            id, method, option, now(), if (method.paymentMethod == "balance") "paid" else "waiting", subtotal(lines), deliveryFee(lines),
            state.coupon?.code.orEmpty(), discount(state, lines), unique, orders
        )
        if (method.paymentMethod == "balance") OrderRoutes.move(session(request), -payment.total, "Pembayaran Grosir $id", id)
        lines.forEach { line -> product(line.variantId).stock -= line.quantity }
        state.lines.removeAll(lines)
        state.coupon = null
        state.payments.add(0, payment)
        return sale(payment, state)
    }

    /** The first order of [payment], with the payment itself. */
    private fun sale(payment: Payment, state: State): Map<String, Any?> {
        val address = active(state)
        return mapOf(
            "id" to payment.orders.first()["id"], "status" to payment.status, "createdAt" to payment.createdAt.toString(),
            "paymentId" to payment.id, "paymentType" to payment.method.paymentMethod, "paymentMethod" to payment.option.name,
            "receiverName" to address?.recipientName, "receiverPhone" to address?.recipientPhone,
            "payment" to mapOf(
                "id" to payment.id, "createdAt" to payment.createdAt.toString(), "status" to payment.status,
                "statusLabel" to if (payment.status == "paid") "Lunas" else "Menunggu Pembayaran", "method" to payment.method.paymentMethod,
                "title" to payment.option.name, "bankName" to payment.option.name, "bankImage" to "",
                "accountNumber" to accountNumber(payment),
                "accountHolder" to "Grosir Ixrozo", "expiredAt" to payment.createdAt.plusHours(24).toString(), "currentTime" to now().toString(),
                "subtotal" to payment.subtotal, "deliveryFee" to payment.deliveryFee, "couponCode" to payment.couponCode,
                "discount" to payment.discount, "uniqueCode" to payment.uniqueCode, "adminFee" to payment.option.fee, "total" to payment.total,
                "instructions" to payment.option.instructions, "merchants" to payment.orders
            )
        )
    }

    /** Where [payment] is paid to: a virtual account's number is the bank's prefix and the payment's digits. */
    private fun accountNumber(payment: Payment) =
        payment.option.accountNumber + if (payment.method.paymentMethod == "virtual_account") payment.id.filter { it.isDigit() } else ""

    // GET v1/payments?limit=&page=&status=&paymentTypes=a,b
    private fun payments(request: Request): Any {
        val state = state(request)
        val types = request.query["paymentTypes"]?.split(',')?.filter { it.isNotEmpty() }
        val limit = request.query["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 10
        val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val found = state.payments.filter { (types == null || it.method.paymentMethod in types) && (request.query["status"] == null || it.status == request.query["status"]) }
        return mapOf("items" to found.drop((page - 1) * limit).take(limit).map {
            mapOf(
                "id" to it.id, "modified" to it.createdAt.toString(), "totalAmount" to it.subtotal + it.deliveryFee, "paymentAmount" to it.total,
                "vaNumber" to accountNumber(it), "vaName" to it.option.name, "channelImageUrl" to "", "status" to it.status,
                "paymentMethod" to it.method.paymentMethod
            )
        })
    }

    /** [state]'s orders with the payment that made each, newest first. */
    private fun ordersOf(state: State) = state.payments.flatMap { payment -> payment.orders.map { payment to it } }

    private fun shownOrder(payment: Payment, order: Map<String, Any?>, state: State): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val items = order["items"] as List<Map<String, Any?>>
        val subtotal = items.sumOf { it["totalPrice"] as Double }
        val address = active(state)
        val status = if (payment.status == "paid") "on_packing" else "waiting_payment"
        return mapOf(
            "id" to order["id"], "status" to status, "statusLabel" to if (status == "on_packing") "Dikemas" else "Menunggu Pembayaran",
            "createdAt" to payment.createdAt.toString(), "warehouseName" to order["name"], "warehouseAddress" to order["location"],
            "receiverName" to address?.recipientName, "receiverPhone" to address?.recipientPhone, "products" to items,
            "totalPrice" to subtotal, "deliveryFee" to order["fee"], "shipping" to mapOf("shipperName" to "", "trackingNumber" to null),
            "isOwnDelivery" to true, "discountLabel" to payment.couponCode, "discountAmount" to 0.0, "subtotal" to subtotal,
            "grandTotal" to subtotal + (order["fee"] as Double), "paymentMethod" to payment.option.name,
            "paymentType" to payment.method.paymentMethod, "paymentId" to payment.id
        )
    }

    // GET v1/orders?limit=&page=&search=&status=
    private fun orders(request: Request): Any {
        val state = state(request)
        val limit = request.query["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 10
        val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return mapOf("items" to ordersOf(state).drop((page - 1) * limit).take(limit).map { (payment, order) -> shownOrder(payment, order, state) })
    }

    private fun found(request: Request, state: State) =
        ordersOf(state).find { it.second["id"].toString() == request.path["orderId"] } ?: throw Failure(404, "NotFoundError", "Pesanan tidak ditemukan")

    // GET v1/orders/{orderId}
    private fun order(request: Request): Any {
        val state = state(request)
        return found(request, state).let { (payment, order) -> shownOrder(payment, order, state) }
    }

    // GET v1/orders/{orderId}/pdf: the order as a one-page PDF
    private fun orderPdf(request: Request): Any {
        val state = state(request)
        val (payment, order) = found(request, state)
        val text = "Pesanan ${order["id"]} - ${order["name"]} - ${payment.id}"
        val content = "BT /F1 12 Tf 40 800 Td ($text) Tj ET"
        val pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj " +
            "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj " +
            "4 0 obj<</Length ${content.length}>>stream\n$content\nendstream endobj 5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\n" +
            "trailer<</Root 1 0 R>>\n%%EOF"
        return StubServer.Bytes("application/pdf", pdf.toByteArray())
    }

    // GET v1/shippings/{orderId}/track: a paid order is packed, no courier has it yet
    private fun tracking(request: Request): Any {
        val state = state(request)
        val (payment, _) = found(request, state)
        val histories = if (payment.status == "paid") listOf(mapOf("title" to "Pesanan dikemas", "date" to payment.createdAt.toString())) else emptyList()
        return mapOf("tracking" to mapOf("shipperName" to "", "histories" to histories))
    }

    // GET v1/sales/first?paymentId=
    private fun paymentDetail(request: Request): Any {
        val state = state(request)
        val payment = state.payments.find { it.id == request.query["paymentId"] } ?: throw Failure(404, "NotFoundError", "Pembayaran tidak ditemukan")
        return sale(payment, state)
    }
}
