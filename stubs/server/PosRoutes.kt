/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the point of sale. Each
 * agent (by phone) has a catalogue of items, with stock records, sales made from the cart (each
 * one also a cashier record), and cashier records of sales and expenses. All of it starts from
 * stubs/server/seed-pos.json at every start() and is kept in memory; answers are computed from it.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.badRequest
import stubs.server.StubServer.invalid
import stubs.server.StubServer.session
import stubs.server.StubServer.text
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal object PosRoutes : StubServer.StubArea {

    class Unit(val id: Int = 0, val name: String = "")
    class Product(val barcode: String = "", val name: String = "", val price: Double = 0.0, val costPrice: Double = 0.0)

    class Item(
        var id: Int = 0, var name: String = "", var price: Double = 0.0, var costPrice: Double = 0.0, var code: String = "",
        var isActive: Boolean = false, var unitId: Int = 0, var minimumStock: Int = 0,
        var units: List<ConvertUnit> = emptyList(), var fromShop: Boolean = false,
    )

    class ConvertUnit(val id: Int = 0, val name: String = "", val code: String = "", val conversionRate: Int = 1, val productId: Int = 0)

    class Stock(var id: Int = 0, var productId: Int = 0, var createdAt: String = "", var qty: Double = 0.0, var price: Double = 0.0, var unitId: Int = 0)

    class Line(val productId: Int = 0, val name: String = "", val price: Double = 0.0, val priceBase: Double = 0.0, val quantity: Int = 0)

    class Order(val id: Int, val orderCode: String, val createdAt: String, val lines: List<Line>) {
        val total get() = lines.sumOf { it.price * it.quantity }
    }

    class Record(
        var id: Int = 0, var type: String = "sales", var amount: Double = 0.0, var expense: Double = 0.0, var note: String = "",
        var date: String = "", var paymentStatus: String = "paidoff", var debtorId: Int = 0, var category: String = "",
        var orderId: Int = 0,
    )

    class Shop(val items: List<Item> = emptyList(), val stocks: List<Stock> = emptyList(), val records: List<Record> = emptyList())

    class Plan(val code: String = "", val name: String = "", val description: String = "", val originalPrice: Double = 0.0)
    class Operator(val imageUrl: String = "", val plans: List<Plan> = emptyList())

    private class Seed(
        val units: List<Unit> = emptyList(), val products: List<Product> = emptyList(), val shops: Map<String, Shop> = emptyMap(),
        val ppob: List<Any> = emptyList(), val operators: Map<String, Operator> = emptyMap(),
    )

    /** One agent's point of sale. */
    private class State(shop: Shop) {
        val items = shop.items.toMutableList()
        val stocks = shop.stocks.toMutableList()
        val records = shop.records.toMutableList()
        val orders = mutableListOf<Order>()
        val planPrices = mutableMapOf<String, Double>() // "operator/plan" -> the agent's selling price
    }

    private var seed = Seed()
    private val states = mutableMapOf<String, State>()
    private var nextId = 1000

    override fun reset() {
        seed = StubServer.seedFile("seed-pos.json", Seed::class.java)
        states.clear()
        nextId = 1000
    }

    private fun state(request: Request): State = session(request).phone.let { phone ->
        synchronized(states) { states.getOrPut(phone) { State(seed.shops[phone] ?: Shop()) } }
    }

    private fun newId() = synchronized(this) { ++nextId }

    private val pageSize = 10

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/pos/units" to { r -> session(r); seed.units },
        "GET v1/pos/items" to ::items,
        "POST v1/pos/items" to ::saveItem,
        "PUT v1/pos/items/{id}" to ::saveItem,
        "DELETE v1/pos/items/{id}" to ::deleteItem,
        "GET v1/pos/items/names" to ::names,
        "GET v1/pos/barcodes/{code}" to ::barcode,
        "GET v1/pos/products/{id}/stocks" to ::stocks,
        "POST v1/pos/products/{id}/stocks" to ::addStock,
        "PUT v1/pos/products/{id}/minimumStock" to ::minimumStock,
        "PUT v1/pos/stocks/{id}" to ::editStock,
        "DELETE v1/pos/stocks/{id}" to ::deleteStock,
        "GET v1/pos/stocks/{id}/convert" to ::convertInfo,
        "POST v1/pos/stocks/{id}/convert" to ::convert,
        "POST v1/pos/orders" to ::createOrder,
        "GET v1/pos/orders/{id}" to ::order,
        "GET v1/pos/orders/{id}/receipt" to ::receipt,
        "GET v1/pos/orders/{id}/pdf" to ::receiptPdf,
        "GET v1/me/transactions/orders/{orderId}" to ::orderRecord,
        "GET v1/me/transactions" to ::records,
        "POST v1/me/transactions" to ::createRecord,
        "GET v1/me/transactions/{id}" to ::record,
        "PUT v1/me/transactions/{id}" to ::updateRecord,
        "DELETE v1/me/transactions/{id}" to ::deleteRecord,
        "PUT v1/me/transactions/{id}/status" to ::recordStatus,
        "GET v1/me/transactions/{id}/receipt.html" to { r -> StubServer.Page(html(recordLines(r))) },
        "PUT v1/me/transactions/orders/{orderId}" to ::updateOrderRecord,
        "GET v1/me/ppob/products" to { r -> session(r); seed.ppob },
        "GET v1/me/ppob/{kind}/{operatorCode}/prices" to ::operatorPrices,
        "GET v1/me/operators/{operatorCode}/plans/{planCode}/price" to ::planPrice,
        "PUT v1/me/operators/{operatorCode}/plans/{planCode}/price" to ::setPlanPrice,
    )

    private fun State.item(id: Int?) = items.find { it.id == id } ?: throw Failure(404, "NotFoundError", "Barang tidak ditemukan")

    private fun State.stockOf(item: Item) = stocks.filter { it.productId == item.id }.sumOf { it.qty }

    private fun State.unitName(id: Int) = seed.units.find { it.id == id }?.name ?: "Pcs"

    private fun State.json(item: Item) = mapOf(
        "id" to item.id, "productId" to item.id, "name" to item.name, "price" to item.price, "costPrice" to item.costPrice,
        "code" to item.code, "isActive" to item.isActive, "stock" to stockOf(item).toInt(), "unit" to unitName(item.unitId),
        "unitId" to item.unitId, "minimumStock" to item.minimumStock,
    )

    private fun page(request: Request) = request.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1

    // GET v1/pos/items?search=&page=  the catalogue, by name, 10 a page
    private fun items(request: Request): Any {
        val state = state(request)
        val search = request.query["search"].orEmpty().trim()
        val found = state.items.filter { search.isEmpty() || it.name.contains(search, ignoreCase = true) || it.code == search }
        val page = page(request)
        return mapOf("items" to found.drop((page - 1) * pageSize).take(pageSize).map { state.json(it) }, "page" to page)
    }

    // GET v1/pos/items/names?search=  names of known products (the catalogue's and the product list's) that hold the text
    private fun names(request: Request): Any {
        val search = request.query["search"].orEmpty().trim()
        if (search.isEmpty()) return emptyList<String>()
        return (state(request).items.map { it.name } + seed.products.map { it.name }).distinct()
            .filter { it.contains(search, ignoreCase = true) }.take(5)
    }

    // GET v1/pos/barcodes/{code}?inCatalog=  with inCatalog the catalogue's item (404 if none); without it a new
    // item from the product list (400 if the catalogue already has it, 404 if the list doesn't know it)
    private fun barcode(request: Request): Any {
        val state = state(request)
        val code = request.path.getValue("code")
        val item = state.items.find { it.code == code }
        if (request.query["inCatalog"] == "true") return state.json(item ?: throw Failure(404, "ItemNotFound", "Barang tidak ditemukan"))
        if (item != null) throw Failure(400, "BarcodeDuplicate", "Barcode sudah terdaftar")
        val product = seed.products.find { it.barcode == code } ?: throw Failure(404, "ItemNotFound", "Barang tidak ditemukan")
        return mapOf("id" to 0, "productId" to 0, "name" to product.name, "price" to product.price, "costPrice" to product.costPrice, "code" to code)
    }

    // POST v1/pos/items, PUT v1/pos/items/{id}  {name, price, costPrice, code, stock, minimumStock, unitId}
    private fun saveItem(request: Request): Any {
        val state = state(request)
        val body = request.fields ?: throw badRequest()
        val name = body.text("name").orEmpty().trim()
        val price = body.text("price")?.toDoubleOrNull() ?: 0.0
        if (name.isEmpty() || price <= 0) throw invalid(mapOf("name" to "Nama dan harga jual wajib diisi"))
        val code = body.text("code").orEmpty()
        val id = request.path["id"]?.toIntOrNull()
        if (code.isNotEmpty() && state.items.any { it.code == code && it.id != id }) throw Failure(400, "BarcodeDuplicate", "Barcode sudah terdaftar")
        val item = if (id != null) state.item(id) else Item(id = newId()).also { state.items += it }
        item.name = name
        item.price = price
        item.costPrice = body.text("costPrice")?.toDoubleOrNull() ?: item.costPrice
        item.code = code
        item.minimumStock = body.text("minimumStock")?.toIntOrNull() ?: 0
        item.unitId = body.text("unitId")?.toIntOrNull() ?: 0
        val stock = body.text("stock")?.toIntOrNull() ?: 0
        item.isActive = item.isActive || stock > 0
        if (id == null && stock > 0) state.stocks += Stock(newId(), item.id, now(), stock.toDouble(), item.costPrice, item.unitId)
        return state.json(item)
    }

    // DELETE v1/pos/items/{id}
    private fun deleteItem(request: Request): Any {
        val state = state(request)
        val item = state.item(request.path["id"]?.toIntOrNull())
        state.items -= item
        state.stocks.removeAll { it.productId == item.id }
        return emptyMap<String, Any>()
    }

    // GET v1/pos/products/{id}/stocks?page=  the item's stock records, newest first
    private fun stocks(request: Request): Any {
        val state = state(request)
        val item = state.item(request.path["id"]?.toIntOrNull())
        val records = state.stocks.filter { it.productId == item.id }.sortedByDescending { it.createdAt }
        val page = page(request)
        return mapOf(
            "name" to item.name, "totalStock" to state.stockOf(item).toInt(), "unit" to state.unitName(item.unitId),
            "minStock" to item.minimumStock, "stockQty" to state.stockOf(item), "qtyPurchase" to records.size, "price" to item.price,
            "stocks" to records.drop((page - 1) * pageSize).take(pageSize)
                .map { mapOf("id" to it.id, "createdAt" to it.createdAt, "qty" to it.qty, "price" to it.price, "unitId" to it.unitId) },
        )
    }

    private fun stockBody(request: Request): Pair<Double, Double> {
        val body = request.fields ?: throw badRequest()
        val quantity = body.text("quantity")?.toDoubleOrNull() ?: 0.0
        if (quantity <= 0) throw Failure(400, "BadRequestError", "Jumlah stok harus lebih dari 0")
        return quantity to (body.text("price")?.toDoubleOrNull() ?: 0.0)
    }

    // POST v1/pos/products/{id}/stocks {price, quantity, unitId}
    private fun addStock(request: Request): Any {
        val state = state(request)
        val (quantity, price) = stockBody(request)
        val item = state.item(request.path["id"]?.toIntOrNull())
        item.isActive = true
        val unitId = request.fields?.text("unitId")?.toIntOrNull()?.takeIf { it > 0 } ?: item.unitId
        state.stocks += Stock(newId(), item.id, now(), quantity, price, unitId)
        return emptyMap<String, Any>()
    }

    // PUT v1/pos/stocks/{id} {price, quantity}
    private fun editStock(request: Request): Any {
        val state = state(request)
        val (quantity, price) = stockBody(request)
        val stock = state.stock(request)
        stock.qty = quantity
        stock.price = price
        return emptyMap<String, Any>()
    }

    // PUT v1/pos/products/{id}/minimumStock {minimumStock}
    private fun minimumStock(request: Request): Any {
        val state = state(request)
        val minimum = request.fields?.text("minimumStock")?.toIntOrNull()?.takeIf { it >= 0 } ?: throw badRequest()
        state.item(request.path["id"]?.toIntOrNull()).minimumStock = minimum
        return emptyMap<String, Any>()
    }

    // DELETE v1/pos/stocks/{id}
    private fun deleteStock(request: Request): Any {
        val state = state(request)
        if (!state.stocks.removeIf { it.id == request.path["id"]?.toIntOrNull() }) throw Failure(404, "NotFoundError", "Stok tidak ditemukan")
        return emptyMap<String, Any>()
    }

    private fun State.stock(request: Request) =
        stocks.find { it.id == request.path["id"]?.toIntOrNull() } ?: throw Failure(404, "NotFoundError", "Stok tidak ditemukan")

    // GET v1/pos/stocks/{id}/convert  what the record may be turned into: only goods bought in the shop have units
    private fun convertInfo(request: Request): Any {
        val state = state(request)
        val stock = state.stock(request)
        val item = state.item(stock.productId)
        if (!item.fromShop) throw Failure(404, "NotFoundError", "Fitur tidak tersedia")
        return mapOf("name" to item.name, "stock" to stock.qty.toInt(), "unitName" to state.unitName(item.unitId), "price" to item.price, "units" to item.units)
    }

    // POST v1/pos/stocks/{id}/convert {quantity, targetQuantity, targetCode, targetSellPrice, targetCostPrice, targetUnitId, targetUnitName}
    private fun convert(request: Request): Any {
        val state = state(request)
        val stock = state.stock(request)
        val body = request.fields ?: throw badRequest()
        val quantity = body.text("quantity")?.toIntOrNull() ?: 0
        if (quantity <= 0 || quantity > stock.qty) throw Failure(400, "BadRequestError", "Jumlah melebihi stok")
        val unit = state.item(stock.productId).units.find { it.id == body.text("targetUnitId")?.toIntOrNull() } ?: throw badRequest()
        val rate = unit.conversionRate
        val code = body.text("targetCode").orEmpty()
        val target = state.items.find { it.code == code && code.isNotEmpty() } ?: Item(
            id = newId(), name = state.item(stock.productId).name + " (" + unit.name + ")", code = code, unitId = unit.id,
        ).also { state.items += it }
        target.price = body.text("targetSellPrice")?.toDoubleOrNull() ?: target.price
        target.costPrice = body.text("targetCostPrice")?.toDoubleOrNull()?.takeIf { it > 0 } ?: (stock.price / rate)
        target.isActive = true
        stock.qty -= quantity
        state.stocks += Stock(newId(), target.id, now(), (quantity * rate).toDouble(), target.costPrice, unit.id)
        return emptyMap<String, Any>()
    }

    // POST v1/pos/orders {items: [{productId, name, price, priceBase, quantity}]}  a sale: takes the items out of stock
    // (400 if an item has too little) and records it for the cashier
    private fun createOrder(request: Request): Any {
        val state = state(request)
        val lines = (request.fields?.get("items") ?: throw badRequest()).asJsonArray.map {
            StubServer.gson.fromJson(it, Line::class.java)
        }
        if (lines.isEmpty() || lines.any { it.quantity <= 0 }) throw badRequest()
        for (line in lines) {
            val item = state.items.find { it.id == line.productId && line.productId > 0 } ?: continue
            if (item.isActive && state.stockOf(item) < line.quantity) throw Failure(400, "OutOfStock", "Stok ${item.name} tidak cukup")
        }
        for (line in lines) {
            val item = state.items.find { it.id == line.productId && line.productId > 0 } ?: continue
            var left = line.quantity.toDouble()
            for (stock in state.stocks.filter { it.productId == item.id }.sortedBy { it.createdAt }) {
                val taken = minOf(left, stock.qty)
                stock.qty -= taken
                left -= taken
            }
        }
        val id = newId()
        val order = Order(id, "POS-$id", now(), lines)
        state.orders += order
        state.records += Record(
            id = newId(), type = "sales", amount = order.total, expense = lines.sumOf { it.priceBase * it.quantity },
            note = lines.joinToString { "${it.quantity} ${it.name}" }, date = LocalDate.now().toString(), orderId = id,
        )
        return mapOf("id" to id)
    }

    private fun State.order(request: Request) =
        orders.find { it.id == request.path["id"]?.toIntOrNull() } ?: throw Failure(404, "NotFoundError", "Transaksi tidak ditemukan")

    // GET v1/pos/orders/{id}
    private fun order(request: Request): Any {
        val order = state(request).order(request)
        return mapOf(
            "id" to order.id, "orderCode" to order.orderCode, "createdAt" to order.createdAt, "total" to order.total,
            "items" to order.lines,
        )
    }

    // GET v1/pos/orders/{id}/receipt  the receipt as the printer's text
    private fun receipt(request: Request): Any = mapOf("text" to receiptLines(request).joinToString("\n"))

    // GET v1/pos/orders/{id}/pdf  the receipt as a PDF document
    private fun receiptPdf(request: Request): Any = StubServer.Bytes("application/pdf", pdf(receiptLines(request)))

    private fun receiptLines(request: Request): List<String> {
        val user = session(request)
        val order = state(request).order(request)
        val lines = mutableListOf(user.name, order.orderCode, order.createdAt.replace('T', ' '), "-".repeat(32))
        order.lines.forEach {
            lines += it.name
            lines += row("${it.quantity} x ${money(it.price)}", money(it.price * it.quantity))
        }
        lines += "-".repeat(32)
        lines += row("TOTAL", money(order.total))
        lines += "Terima kasih"
        return lines
    }

    /** A one-page PDF that shows [lines] in a fixed-width font. */
    internal fun pdf(lines: List<String>): ByteArray {
        val text = lines.joinToString(" ") { "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") '" }
        val content = "BT /F1 10 Tf 14 TL 40 800 Td $text ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private fun State.orderRecord(request: Request) = request.path["orderId"]?.toIntOrNull()?.let { id -> records.find { it.orderId == id } }
        ?: throw Failure(404, "NotFoundError", "Pencatatan tidak ditemukan")

    // GET v1/me/transactions/orders/{orderId}  the cashier record of an order: its selling price and what it was
    private fun orderRecord(request: Request): Any {
        val record = state(request).orderRecord(request)
        return mapOf("price" to record.amount, "label" to record.note)
    }

    // PUT v1/me/transactions/orders/{orderId} {amount, ...}  sets the order's selling price
    private fun updateOrderRecord(request: Request): Any {
        val record = state(request).orderRecord(request)
        val amount = request.fields?.text("amount")?.toDoubleOrNull() ?: 0.0
        if (amount <= 0) throw Failure(400, "BadRequestError", "Harga jual harus lebih dari 0")
        record.amount = amount
        return emptyMap<String, Any>()
    }

    /** The agent's records of sales and expenses left unpaid with a contact: what the debt book counts. */
    internal fun unpaidRecords(phone: String): List<Record> =
        synchronized(states) { states.getOrPut(phone) { State(seed.shops[phone] ?: Shop()) } }.records.filter { it.paymentStatus != "paidoff" && it.debtorId > 0 }

    private fun State.record(request: Request) =
        records.find { it.id == request.path["id"]?.toIntOrNull() } ?: throw Failure(404, "NotFoundError", "Pencatatan tidak ditemukan")

    private fun recordBody(request: Request, record: Record): Record {
        val fields = request.fields ?: throw badRequest()
        val amount = fields.text("amount")?.toDoubleOrNull() ?: throw badRequest()
        if (amount <= 0) throw Failure(400, "BadRequestError", "Jumlah harus lebih dari 0")
        val status = fields.text("paymentStatus") ?: "paidoff"
        val debtorId = fields.text("debtorId")?.toIntOrNull() ?: 0
        if (status != "paidoff" && debtorId <= 0) throw Failure(400, "BadRequestError", "Pilih kontak untuk pencatatan yang belum lunas")
        return record.apply {
            type = fields.text("type") ?: type
            this.amount = amount
            expense = fields.text("expense")?.toDoubleOrNull() ?: 0.0
            note = fields.text("note").orEmpty()
            date = fields.text("date")?.takeIf { it.isNotEmpty() } ?: LocalDate.now().toString()
            paymentStatus = status
            this.debtorId = debtorId
            category = fields.text("category").orEmpty()
        }
    }

    // POST v1/me/transactions {note, amount, expense, category, debtorId, date, type, paymentStatus}  a sale or an expense
    // recorded by hand; one left unpaid needs a contact, and counts in the debt book
    private fun createRecord(request: Request): Any {
        val state = state(request)
        val record = recordBody(request, Record(id = newId()))
        state.records += record
        return mapOf("id" to record.id)
    }

    private fun updateRecord(request: Request): Any {
        val state = state(request)
        recordBody(request, state.record(request))
        return emptyMap<String, Any>()
    }

    private fun deleteRecord(request: Request): Any {
        val state = state(request)
        state.records.remove(state.record(request))
        return emptyMap<String, Any>()
    }

    // PUT v1/me/transactions/{id}/status {paymentStatus}
    private fun recordStatus(request: Request): Any {
        state(request).record(request).paymentStatus = request.fields?.text("paymentStatus") ?: throw badRequest()
        return emptyMap<String, Any>()
    }

    // GET v1/me/transactions?page&search&filter&payment_status&start_date&end_date  the records over a period (thisMonth,
    // lastMonth, twoMonthAgo, date, rangeDate) with their totals, a page of 20; as a PDF when the client accepts one
    private fun records(request: Request): Any {
        val today = LocalDate.now()
        val month = { back: Long -> today.minusMonths(back).withDayOfMonth(1).let { it.toString()..it.plusMonths(1).minusDays(1).toString() } }
        val period = when (request.query["filter"]) {
            "thisMonth" -> month(0)
            "lastMonth" -> month(1)
            "twoMonthAgo" -> month(2)
            "date", "rangeDate" -> (request.query["start_date"] ?: throw badRequest())..(request.query["end_date"] ?: throw badRequest())
            else -> throw badRequest()
        }
        val status = request.query["payment_status"] ?: "all"
        val search = request.query["search"].orEmpty()
        val records = state(request).records.filter {
            it.date.take(10) in period && (status == "all" || (status == "paidoff") == (it.paymentStatus == "paidoff")) && it.note.contains(search, true)
        }.sortedByDescending { it.date }
        val sales = records.filter { it.type != "expenses" }.sumOf { it.amount }
        val expense = records.filter { it.type == "expenses" }.sumOf { it.amount } + records.filter { it.type != "expenses" }.sumOf { it.expense }
        if (request.headers.getFirst("Accept").orEmpty().contains("pdf")) {
            return StubServer.Bytes("application/pdf", pdf(listOf(session(request).name, "LAPORAN PENCATATAN", "${period.start} - ${period.endInclusive}", "-".repeat(48)) +
                records.map { it.date.take(10) + "  " + it.note.take(20).padEnd(20) + " " + (if (it.type == "expenses") "-" else "+") + money(it.amount) } +
                listOf("-".repeat(48), row("Untung / Rugi", money(sales - expense)))))
        }
        val page = request.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        return mapOf("profit" to sales - expense, "sales" to sales, "expense" to expense, "items" to records.drop((page - 1) * 20).take(20).map {
            mapOf("id" to it.id, "type" to if (it.type == "ppob") 1 else 0, "productCode" to it.category, "note" to it.note, "amount" to it.amount,
                "date" to it.date, "recordType" to it.type, "paymentStatus" to it.paymentStatus)
        })
    }

    // GET v1/me/transactions/{id}  a record: a sale's profit is its amount less its cost; an expense's is its amount, lost
    private fun record(request: Request): Any {
        val phone = session(request).phone
        val record = state(request).record(request)
        val debtor = DebtRoutes.debtorOf(phone, record.debtorId)
        val expenses = record.type == "expenses"
        return mapOf(
            "id" to record.id, "note" to record.note, "sales" to if (expenses) 0.0 else record.amount,
            "expense" to if (expenses) record.amount else record.expense, "profit" to if (expenses) -record.amount else record.amount - record.expense,
            "date" to record.date, "type" to record.type, "paymentStatus" to record.paymentStatus, "debtorId" to record.debtorId,
            "debtorName" to debtor?.name.orEmpty(), "debtorPhone" to debtor?.phone.orEmpty(), "isDebtorLinked" to (debtor != null),
            "category" to record.category,
        )
    }

    private fun recordLines(request: Request): List<String> {
        val record = state(request).record(request)
        return listOf(session(request).name, if (record.type == "expenses") "PENGELUARAN" else "PENJUALAN", record.date.take(10), "-".repeat(32),
            record.note, row("Jumlah", money(record.amount)), if (record.paymentStatus == "paidoff") "Lunas" else "Belum Lunas")
    }

    /** A printable page that shows [lines] in a fixed-width font. */
    internal fun html(lines: List<String>) =
        "<html><body><pre>" + lines.joinToString("\n") { it.replace("&", "&amp;").replace("<", "&lt;") } + "</pre></body></html>"

    private fun operator(request: Request) =
        seed.operators[request.path["operatorCode"]] ?: throw Failure(404, "NotFoundError", "Operator tidak ditemukan")

    private fun State.priceOf(operatorCode: String, plan: Plan) = planPrices["$operatorCode/${plan.code}"] ?: plan.originalPrice

    // GET v1/me/ppob/{kind}/{operatorCode}/prices  the operator's plans, each at the agent's selling price
    private fun operatorPrices(request: Request): Any {
        val state = state(request)
        val operator = operator(request)
        val code = request.path.getValue("operatorCode")
        return mapOf("imageUrl" to operator.imageUrl, "prices" to operator.plans.map {
            mapOf("code" to it.code, "name" to it.name, "description" to it.description, "originalPrice" to it.originalPrice, "price" to state.priceOf(code, it))
        })
    }

    private fun plan(request: Request) =
        operator(request).plans.find { it.code == request.path["planCode"] } ?: throw Failure(404, "NotFoundError", "Produk tidak ditemukan")

    // GET v1/me/operators/{operatorCode}/plans/{planCode}/price
    private fun planPrice(request: Request): Any {
        val plan = plan(request)
        return mapOf("price" to state(request).priceOf(request.path.getValue("operatorCode"), plan), "description" to plan.description)
    }

    // PUT v1/me/operators/{operatorCode}/plans/{planCode}/price {price}  not below what the plan costs the agent
    private fun setPlanPrice(request: Request): Any {
        val plan = plan(request)
        val price = request.fields?.text("price")?.toDoubleOrNull() ?: throw badRequest()
        if (price < plan.originalPrice) throw Failure(400, "BadRequestError", "Harga jual tidak boleh di bawah harga modal")
        state(request).planPrices[request.path.getValue("operatorCode") + "/" + plan.code] = price
        return emptyMap<String, Any>()
    }

    private fun row(left: String, right: String) = left + " ".repeat(maxOf(1, 32 - left.length - right.length)) + right

    internal fun money(value: Double) = "Rp" + "%,d".format(value.toLong()).replace(',', '.')

    private fun now() = LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
}
