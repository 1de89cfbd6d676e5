/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the debt book. Each agent
 * (by phone) keeps debtors, entries of money given to them ("debt") or received from them
 * ("payment"), and due dates; a cashier record left unpaid with a contact (PosRoutes) counts in
 * that debtor's balance too. It starts from stubs/server/seed-debt.json at every start() and is
 * kept in memory; balances, lists, receipts and reports are computed from it.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.badRequest
import stubs.server.StubServer.session
import stubs.server.StubServer.text
import java.time.LocalDate

internal object DebtRoutes : StubServer.StubArea {

    class Debtor(var id: Int = 0, var name: String = "", var phone: String = "")
    class Entry(var id: Int = 0, var debtorId: Int = 0, var type: String = "debt", var amount: Double = 0.0, var note: String = "", var date: String = "")
    class DueDate(var id: Int = 0, var debtorId: Int = 0, var date: String = "", val dueInDays: Long? = null)
    class Book(val debtors: List<Debtor> = emptyList(), val entries: List<Entry> = emptyList(), val dueDates: List<DueDate> = emptyList())

    private class Seed(val books: Map<String, Book> = emptyMap())

    /** One agent's debt book. */
    private class State(book: Book) {
        val debtors = book.debtors.toMutableList()
        val entries = book.entries.toMutableList()
        val dueDates = book.dueDates.map { DueDate(it.id, it.debtorId, it.dueInDays?.let { d -> LocalDate.now().plusDays(d).toString() } ?: it.date) }.toMutableList()
    }

    private var seed = Seed()
    private val states = mutableMapOf<String, State>()
    private var nextId = 5000

    override fun reset() {
        seed = StubServer.seedFile("seed-debt.json", Seed::class.java)
        states.clear()
        nextId = 5000
    }

    private fun state(request: Request): State = state(session(request).phone)

    private fun state(phone: String): State = synchronized(states) { states.getOrPut(phone) { State(seed.books[phone] ?: Book()) } }

    private fun newId() = synchronized(this) { ++nextId }

    private const val pageSize = 20

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/me/debts/summary" to ::summary,
        "GET v1/me/debts/report/summary" to ::report,
        "GET v1/me/debts/report" to { r -> StubServer.Bytes("application/pdf", PosRoutes.pdf(reportLines(r, null))) },
        "GET v1/me/debts" to ::debts,
        "POST v1/me/debts" to ::createEntry,
        "PUT v1/me/debts/{id}" to ::updateEntry,
        "DELETE v1/me/debts/{id}" to ::deleteEntry,
        "GET v1/me/debts/{id}/receipt" to { r -> mapOf("text" to receiptLines(r).joinToString("\n")) },
        "GET v1/me/debts/{id}/receipt.html" to { r -> StubServer.Page(PosRoutes.html(receiptLines(r))) },
        "GET v1/me/debts/{id}/pdf" to { r -> StubServer.Bytes("application/pdf", PosRoutes.pdf(receiptLines(r))) },
        "GET v1/me/debtors" to ::debtors,
        "POST v1/me/debtors" to ::addDebtor,
        "GET v1/me/debtors/{id}" to ::debtor,
        "PUT v1/me/debtors/{id}" to ::updateDebtor,
        "DELETE v1/me/debtors/{id}" to ::deleteDebtor,
        "GET v1/me/debtors/{id}/report/summary" to ::debtorReport,
        "GET v1/me/debtors/{id}/report" to { r -> StubServer.Bytes("application/pdf", PosRoutes.pdf(reportLines(r, state(r).debtor(r.path["id"])))) },
        "POST v1/me/debtors/{id}/dueDates" to ::createDueDate,
        "PUT v1/me/dueDates/{id}" to ::updateDueDate,
        "DELETE v1/me/dueDates/{id}" to ::deleteDueDate,
    )

    /** An entry of a debtor's history: its own, or an unpaid cashier record ([record] its id). */
    private class Line(val id: Int, val debtorId: Int, val type: String, val amount: Double, val note: String, val date: String, val record: Int = 0) {
        val signed get() = if (type == "debt") -amount else amount
    }

    private fun lines(phone: String, state: State): List<Line> =
        state.entries.map { Line(it.id, it.debtorId, it.type, it.amount, it.note, it.date) } +
            PosRoutes.unpaidRecords(phone).map { Line(it.id, it.debtorId, if (it.type == "expenses") "payment" else "debt", it.amount, it.note, it.date, it.id) }

    private fun State.debtor(id: String?) =
        debtors.find { it.id == id?.toIntOrNull() } ?: throw Failure(404, "NotFoundError", "Pelanggan tidak ditemukan")

    /** A debtor's name and number, for a cashier record's contact. */
    internal fun debtorOf(phone: String, id: Int): Debtor? = state(phone).debtors.find { it.id == id }

    private fun balance(lines: List<Line>, debtorId: Int) = lines.filter { it.debtorId == debtorId }.sumOf { it.signed }

    // GET v1/me/debts[?filter=date<|date:|date>YYYY-MM-DD]  the debtors with their balances; with a filter those due then
    private fun debts(request: Request): Any {
        val phone = session(request).phone
        val state = state(phone)
        val lines = lines(phone, state)
        val filter = request.query["filter"].orEmpty()
        val due = if (filter.length > 5) {
            val day = filter.substring(5)
            state.dueDates.filter {
                val d = it.date.take(10)
                when (filter[4]) { '<' -> d < day; '>' -> d > day; else -> d == day }
            }.map { it.debtorId }.toSet()
        } else null
        return state.debtors.filter { due == null || it.id in due }.map { d ->
            mapOf("code" to d.phone, "id" to d.id, "name" to d.name, "date" to lines.filter { it.debtorId == d.id }.maxOfOrNull { it.date }.orEmpty(),
                "amount" to balance(lines, d.id))
        }
    }

    // GET v1/me/debts/summary  what debtors owe the agent, what it owes them, and how many are due by today
    private fun summary(request: Request): Any {
        val phone = session(request).phone
        val state = state(phone)
        val lines = lines(phone, state)
        val balances = state.debtors.map { balance(lines, it.id) }
        val today = LocalDate.now().toString()
        return mapOf(
            "debtor" to -balances.filter { it < 0 }.sum(), "owner" to balances.filter { it > 0 }.sum(),
            "dueCount" to state.dueDates.count { it.date.take(10) <= today && balance(lines, it.debtorId) != 0.0 },
        )
    }

    private fun entryBody(request: Request): Entry {
        val fields = request.fields ?: throw badRequest()
        val amount = fields.text("amount")?.toDoubleOrNull() ?: throw badRequest()
        if (amount <= 0) throw Failure(400, "BadRequestError", "Jumlah harus lebih dari 0")
        val type = fields.text("type").orEmpty()
        if (type != "debt" && type != "payment") throw badRequest()
        return Entry(0, fields.text("debtorId")?.toIntOrNull() ?: 0, type, amount, fields.text("note").orEmpty(), fields.text("date").orEmpty())
    }

    // POST v1/me/debts {note, amount, debtorId, date, type}  money given ("debt") to or received ("payment") from a debtor
    private fun createEntry(request: Request): Any {
        val state = state(request)
        val entry = entryBody(request)
        state.debtor(entry.debtorId.toString())
        entry.id = newId()
        if (entry.date.isEmpty()) entry.date = LocalDate.now().toString()
        state.entries += entry
        return mapOf("id" to entry.id)
    }

    private fun State.entry(request: Request) =
        entries.find { it.id == request.path["id"]?.toIntOrNull() } ?: throw Failure(404, "NotFoundError", "Transaksi tidak ditemukan")

    // PUT v1/me/debts/{id} {note, amount, date}  changes an entry
    private fun updateEntry(request: Request): Any {
        val state = state(request)
        val entry = state.entry(request)
        val changed = entryBody(request)
        entry.amount = changed.amount
        entry.note = changed.note
        if (changed.date.isNotEmpty()) entry.date = changed.date
        return emptyMap<String, Any>()
    }

    private fun deleteEntry(request: Request): Any {
        val state = state(request)
        state.entries.remove(state.entry(request))
        return emptyMap<String, Any>()
    }

    private fun receiptLines(request: Request): List<String> {
        val user = session(request)
        val state = state(user.phone)
        val entry = state.entry(request)
        val debtor = state.debtor(entry.debtorId.toString())
        val balance = balance(lines(user.phone, state), debtor.id)
        return listOf(
            user.name, "CATATAN UTANG", "UT-${entry.id}", entry.date.take(10), "-".repeat(32), debtor.name,
            row(if (entry.type == "debt") "Memberi" else "Menerima", PosRoutes.money(entry.amount)), entry.note, "-".repeat(32),
            row(if (balance < 0) "Utang Pelanggan" else if (balance > 0) "Utang Anda" else "Lunas", PosRoutes.money(kotlin.math.abs(balance))),
        )
    }

    private fun row(left: String, right: String) = left + " ".repeat(maxOf(1, 32 - left.length - right.length)) + right

    // GET v1/me/debtors?page=&search=  the debtors by name, a page of 20 (page 0: all)
    private fun debtors(request: Request): Any {
        val search = request.query["search"].orEmpty()
        val page = request.query["page"]?.toIntOrNull() ?: 1
        val list = state(request).debtors.filter { it.name.contains(search, true) || it.phone.contains(search) }.sortedBy { it.name.lowercase() }
        return if (page <= 0) list else list.drop((page - 1) * pageSize).take(pageSize)
    }

    private fun debtorBody(request: Request): Debtor {
        val fields = request.fields ?: throw badRequest()
        val name = fields.text("name").orEmpty().trim()
        if (name.isEmpty()) throw Failure(400, "BadRequestError", "Nama pelanggan wajib diisi")
        val phone = fields.text("phone").orEmpty().trim()
        if (phone.isNotEmpty() && !Regex("\\+?[0-9]{8,15}").matches(phone)) throw Failure(400, "BadRequestError", "Nomor telepon tidak valid")
        return Debtor(0, name, phone)
    }

    // POST v1/me/debtors {name, phone}  a new debtor (the one with that name and number if there is one)
    private fun addDebtor(request: Request): Any {
        val state = state(request)
        val debtor = debtorBody(request)
        return state.debtors.find { it.name == debtor.name && it.phone == debtor.phone } ?: debtor.also {
            it.id = newId()
            state.debtors += it
        }
    }

    private fun updateDebtor(request: Request): Any {
        val state = state(request)
        val debtor = state.debtor(request.path["id"])
        val changed = debtorBody(request)
        debtor.name = changed.name
        debtor.phone = changed.phone
        return emptyMap<String, Any>()
    }

    // DELETE v1/me/debtors/{id}  the debtor with its entries and due date
    private fun deleteDebtor(request: Request): Any {
        val state = state(request)
        val debtor = state.debtor(request.path["id"])
        state.debtors.remove(debtor)
        state.entries.removeAll { it.debtorId == debtor.id }
        state.dueDates.removeAll { it.debtorId == debtor.id }
        return emptyMap<String, Any>()
    }

    // GET v1/me/debtors/{id}  a debtor: balance, due date, history (newest first), and the reminder's texts
    private fun debtor(request: Request): Any {
        val user = session(request)
        val state = state(user.phone)
        val debtor = state.debtor(request.path["id"])
        val lines = lines(user.phone, state).filter { it.debtorId == debtor.id }.sortedByDescending { it.date }
        val balance = lines.sumOf { it.signed }
        val due = state.dueDates.find { it.debtorId == debtor.id }
        val statement = listOf(user.name, "TAGIHAN UTANG", debtor.name, "-".repeat(32)) +
            lines.map { row(it.date.take(10), (if (it.type == "debt") "-" else "+") + PosRoutes.money(it.amount)) } +
            listOf("-".repeat(32), row("Total", PosRoutes.money(kotlin.math.abs(balance))))
        return mapOf(
            "id" to debtor.id, "name" to debtor.name, "phone" to debtor.phone, "totalDebt" to balance,
            "histories" to lines.map {
                mapOf("id" to it.id, "amount" to it.amount, "method" to it.note, "status" to it.type, "image" to "",
                    "orderIdReferenceNumber" to if (it.record > 0) it.record.toString() else "", "createdAt" to it.date, "transactionDate" to it.date)
            },
            "dueDate" to due?.let { mapOf("id" to it.id, "date" to it.date) },
            "summary" to "Halo ${debtor.name}, utang Anda di ${user.name} sebesar ${PosRoutes.money(-balance)}" +
                (due?.let { " jatuh tempo ${it.date.take(10)}" } ?: "") + ". Terima kasih.",
            "detail" to statement.joinToString("\n"),
        )
    }

    /** The period that a report's filter names: all, lastWeek, lastMonth, date or rangeDate (start_date to end_date). */
    private fun period(request: Request): ClosedRange<String> {
        val today = LocalDate.now()
        return when (request.query["filter"]) {
            "all" -> "" .."9999"
            "lastWeek" -> today.minusDays(7).toString()..today.toString()
            "lastMonth" -> today.minusMonths(1).withDayOfMonth(1).toString()..today.withDayOfMonth(1).minusDays(1).toString()
            "date", "rangeDate" -> (request.query["start_date"] ?: throw badRequest())..(request.query["end_date"] ?: throw badRequest())
            else -> throw badRequest()
        }
    }

    private fun reportOf(request: Request, debtor: Debtor?): Pair<List<Line>, Map<Int, String>> {
        val phone = session(request).phone
        val state = state(phone)
        val period = period(request)
        val lines = lines(phone, state).filter { (debtor == null || it.debtorId == debtor.id) && it.date.take(10) in period }.sortedByDescending { it.date }
        return lines to state.debtors.associate { it.id to it.name }
    }

    private fun rows(lines: List<Line>, names: Map<Int, String>) =
        lines.map { mapOf("id" to it.id, "name" to names[it.debtorId].orEmpty(), "note" to it.note, "date" to it.date, "amount" to it.signed) }

    // GET v1/me/debts/report/summary?page&filter&start_date&end_date  the debt book's totals over the period, its entries a page of 20
    private fun report(request: Request): Any {
        val (lines, names) = reportOf(request, null)
        val page = request.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val given = lines.filter { it.type == "debt" }
        val received = lines.filter { it.type == "payment" }
        return mapOf(
            "balance" to lines.sumOf { it.signed }, "debtTotal" to given.sumOf { it.amount }, "creditTotal" to received.sumOf { it.amount },
            "transactionCount" to lines.size, "debtCount" to given.size, "creditCount" to received.size,
            "transactions" to rows(lines.drop((page - 1) * pageSize).take(pageSize), names),
        )
    }

    // GET v1/me/debtors/{id}/report/summary?filter&start_date&end_date  one debtor's totals and entries over the period
    private fun debtorReport(request: Request): Any {
        val debtor = state(request).debtor(request.path["id"])
        val (lines, names) = reportOf(request, debtor)
        return mapOf(
            "balance" to lines.sumOf { it.signed }, "debtorName" to debtor.name, "totalCount" to lines.size,
            "givenCount" to lines.count { it.type == "debt" }, "receivedCount" to lines.count { it.type == "payment" },
            "transactions" to rows(lines, names),
        )
    }

    private fun reportLines(request: Request, debtor: Debtor?): List<String> {
        val (lines, names) = reportOf(request, debtor)
        return listOf(session(request).name, "LAPORAN UTANG" + (debtor?.let { " - ${it.name}" } ?: ""), "-".repeat(48)) +
            lines.map { it.date.take(10) + "  " + names[it.debtorId].orEmpty().take(16).padEnd(16) + " " + (if (it.type == "debt") "-" else "+") + PosRoutes.money(it.amount) } +
            listOf("-".repeat(48), "Saldo " + PosRoutes.money(lines.sumOf { it.signed }))
    }

    // POST v1/me/debtors/{id}/dueDates {date}  sets the debtor's due date (one a debtor)
    private fun createDueDate(request: Request): Any {
        val state = state(request)
        val debtor = state.debtor(request.path["id"])
        val date = request.fields?.text("date") ?: throw badRequest()
        state.dueDates.removeAll { it.debtorId == debtor.id }
        state.dueDates += DueDate(newId(), debtor.id, date)
        return emptyMap<String, Any>()
    }

    private fun State.dueDate(request: Request) =
        dueDates.find { it.id == request.path["id"]?.toIntOrNull() } ?: throw Failure(404, "NotFoundError", "Jatuh tempo tidak ditemukan")

    private fun updateDueDate(request: Request): Any {
        state(request).dueDate(request).date = request.fields?.text("date") ?: throw badRequest()
        return emptyMap<String, Any>()
    }

    private fun deleteDueDate(request: Request): Any {
        val state = state(request)
        state.dueDates.remove(state.dueDate(request))
        return emptyMap<String, Any>()
    }
}
