/*
 * Stand-in for the agent credit part of the app's back end (stubs/server), not part of the app: the
 * endpoints under v1/kredit that the credit screens call. It keeps, per agent, the state of the
 * credit, its current statement, its mutations and what the agent applied for, starting from
 * stubs/server/seed-loan.json at every start. Nothing is ever lent; a statement is paid from the balance
 * that OrderRoutes keeps (refused when it does not cover it), on the day it is paid.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.text
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.ConcurrentHashMap

internal object LoanRoutes : StubServer.StubArea {

    class Landing(val title: String = "", val content: String = "", val logoUrl: String = "")
    class Provider(val id: String = "", val name: String = "", val description: String = "", val logoUrl: String = "", val adminFeePercent: Double = 0.0)
    class Detail(val title: String = "", val value: String = "")
    class Mutation(val id: String = "", val title: String = "", val message: String = "", val amount: Double = 0.0, val date: String = "", val details: List<Detail> = emptyList())
    class Statement(
        val planId: String = "", val loanId: String = "", val provider: String = "", val balance: Double = 0.0, val dueDate: String = "",
        val totalUsage: Double = 0.0, val adminFee: Double = 0.0, val delayDays: Int = 0, val penaltyPerDay: Double = 0.0, val subscribed: Boolean = true,
    )
    class Field(val id: Int = 0, val type: String = "text", val label: String = "", val description: String = "", val isRequired: Boolean = true)
    class Group(val id: Int = 0, val title: String = "", val fields: List<Field> = emptyList())
    class Survey(val groups: List<Group> = emptyList())
    class Account(
        var state: String = "active", val eligible: Boolean = true, var statement: Statement? = null,
        val mutations: MutableList<Mutation> = mutableListOf(), var kyc: List<Detail> = emptyList(),
    )
    private class Seed(
        val landing: List<Landing> = emptyList(), val nominals: List<Long> = emptyList(), val tenors: List<Long> = emptyList(),
        val longTenorFrom: Long = 0, val providers: List<Provider> = emptyList(), val terms: String = "", val agreement: String = "",
        val surveys: Map<String, Survey> = emptyMap(), val accounts: Map<String, Account> = emptyMap(),
    )

    /** What an agent chose last on the provider screen: the application that a confirmation sends. */
    private class Choice(val tenor: Long, val nominal: Long)

    private var seed = Seed()
    private val accounts = ConcurrentHashMap<String, Account>() // phone -> credit
    private val choices = ConcurrentHashMap<String, Choice>() // phone -> last provider query

    /** The applications sent: (phone, provider id, tenor, nominal), oldest first. */
    val applications: MutableList<List<String>> = mutableListOf()

    override fun reset() {
        seed = StubServer.seedFile("seed-loan.json", Seed::class.java)
        accounts.clear()
        choices.clear()
        applications.clear()
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/kredit/landing" to { _ -> seed.landing },
        "GET v1/kredit/user/credit-eligibility" to { r -> mapOf("status" to account(r).state) },
        "GET v1/kredit/balance" to { r -> mapOf("status" to if (account(r).eligible && account(r).state == "active") "allow" else "deny") },
        "GET v1/kredit/statement" to ::statement,
        "GET v1/kredit/statement-history" to { r -> account(r).mutations.map { Mutation(it.id, it.title, it.message, it.amount, it.date) } },
        "GET v1/kredit/statement-history/{mutationId}/details" to { r ->
            account(r).mutations.find { it.id == r.path["mutationId"] }?.details ?: throw Failure(404, "NotFoundError", "Mutasi tidak ditemukan")
        },
        "GET v1/kredit/nominal" to { _ -> seed.nominals },
        "GET v1/kredit/tenor" to { r -> tenors(nominal(r.query["nominal"])) },
        "GET v1/kredit/provider" to ::providers,
        "GET v1/kredit/toc" to { r ->
            seed.providers.find { it.id == r.query["planId"] } ?: throw Failure(404, "NotFoundError", "Skema tidak ditemukan")
            mapOf("html" to seed.terms, "imageUrl" to "")
        },
        "GET v1/kredit/agreement" to { _ -> mapOf("html" to seed.agreement, "imageUrl" to "") },
        "GET v1/kredit/user/kyc-data" to { r ->
            account(r).kyc.ifEmpty { throw Failure(404, "NotFoundError", "Data diri belum ada") }
        },
        "POST v1/kredit/statement/resubscribe" to ::pay,
        "POST v1/kredit/recurring" to ::apply,
        "GET v1/kredit/survey/{fieldSurveyCode}" to { r ->
            seed.surveys[r.path["fieldSurveyCode"]] ?: throw Failure(404, "NotFoundError", "Survei tidak ditemukan")
        },
        "POST v1/kredit/survey" to ::submitSurvey,
    )

    private fun phone(request: Request) = StubServer.session(request).phone

    private fun account(request: Request): Account = accounts.getOrPut(phone(request)) {
        seed.accounts[phone(request)]?.let { StubServer.gson.fromJson(StubServer.gson.toJson(it), Account::class.java) } ?: Account()
    }

    // GET v1/kredit/statement: the running credit, its late fee worked out from the days late
    private fun statement(request: Request): Any {
        val s = account(request).statement ?: throw Failure(404, "NotFoundError", "Belum ada tagihan")
        return mapOf(
            "planId" to s.planId, "loanId" to s.loanId, "name" to StubServer.session(request).name, "provider" to s.provider,
            "logoUrl" to seed.providers.find { it.name == s.provider }?.logoUrl.orEmpty(), "balance" to s.balance,
            "status" to if (s.subscribed) "subscribed" else "unsubscribed", "dueDate" to s.dueDate, "totalUsage" to s.totalUsage,
            "adminFee" to s.adminFee, "delayDays" to s.delayDays, "penaltyPerDay" to s.penaltyPerDay,
            "totalPenalty" to s.delayDays * s.penaltyPerDay,
        )
    }

    private fun nominal(value: String?): Long =
        value?.toDoubleOrNull()?.toLong()?.takeIf { it in seed.nominals } ?: throw StubServer.invalid(mapOf("nominal" to "Nominal tidak tersedia"))

    /** The longest tenor only for a nominal from longTenorFrom on. */
    private fun tenors(nominal: Long) = seed.tenors.filter { it < seed.tenors.maxOrNull()!! || nominal >= seed.longTenorFrom }

    // GET v1/kredit/provider?tenor&nominal: the offers, their admin fee worked out from the nominal
    private fun providers(request: Request): Any {
        val nominal = nominal(request.query["nominal"])
        val tenor = request.query["tenor"]?.toLongOrNull()?.takeIf { it in tenors(nominal) }
            ?: throw StubServer.invalid(mapOf("tenor" to "Tenor tidak tersedia"))
        choices[phone(request)] = Choice(tenor, nominal)
        return seed.providers.map {
            mapOf("id" to it.id, "name" to it.name, "description" to it.description, "logoUrl" to it.logoUrl, "adminFee" to nominal * it.adminFeePercent / 100)
        }
    }

    // POST v1/kredit/statement/resubscribe {"isResubscribed"}: pays the statement from the deposit
    private fun pay(request: Request): Any {
        val account = account(request)
        val s = account.statement ?: throw Failure(400, "BadRequestError", "Tidak ada tagihan yang harus dibayar")
        val total = s.totalUsage + s.adminFee + s.delayDays * s.penaltyPerDay
        OrderRoutes.move(StubServer.session(request), -total, "Pelunasan tagihan ${s.loanId}", "LOAN-${s.loanId}")
        account.mutations.add(Mutation("MUT-${account.mutations.size + 1}", "Pelunasan tagihan", "Tagihan ${s.loanId} lunas dari deposit.", -total,
            LocalDate.now(ZoneOffset.ofHours(7)).toString(),
            listOf(Detail("Loan ID", s.loanId), Detail("Total", total.toLong().toString()),
                Detail("Bayar otomatis", if (request.fields?.get("isResubscribed")?.asBoolean == true) "Aktif" else "Berhenti"))))
        account.statement = null
        account.state = "active"
        return mapOf("status" to if (account.eligible) "allow" else "deny")
    }

    private fun application(request: Request, providerId: String?): Provider {
        val account = account(request)
        if (account.state != "active" || !account.eligible) throw Failure(400, "BadRequestError", "Anda belum dapat mengajukan kredit")
        val choice = choices[phone(request)] ?: throw Failure(400, "BadRequestError", "Pilih nominal dan tenor terlebih dahulu")
        val provider = seed.providers.find { it.id == providerId } ?: throw Failure(400, "BadRequestError", "Provider tidak dikenal")
        applications.add(listOf(phone(request), provider.id, choice.tenor.toString(), choice.nominal.toString()))
        account.state = "processed"
        return provider
    }

    // POST v1/kredit/recurring {"loanCode","providerCode"}: an application by an agent the provider knows
    private fun apply(request: Request): Any {
        val body = request.fields ?: throw StubServer.badRequest()
        if (body.text("loanCode").isNullOrBlank()) throw Failure(422, "ValidationError", "Kode pinjaman wajib diisi", mapOf("loanCode" to "wajib diisi"))
        if (account(request).kyc.isEmpty()) throw Failure(404, "NotFoundError", "Data diri belum ada")
        application(request, body.text("providerCode"))
        return emptyMap<String, Any>()
    }

    // POST v1/kredit/survey {"surveyCode","providerId","answers"}: an application with the answers (by field id) to the
    // provider's survey; a required field left empty or a NIK that is not 16 digits is refused by its id
    private fun submitSurvey(request: Request): Any {
        val body = request.fields ?: throw StubServer.badRequest()
        val survey = seed.surveys[body.text("surveyCode")] ?: throw StubServer.invalid(mapOf("surveyCode" to "Survei tidak dikenal"))
        val answers = body.getAsJsonObject("answers")
        val refused = survey.groups.flatMap { it.fields }.mapNotNull { field ->
            val answer = answers?.text(field.id.toString()).orEmpty()
            when {
                answer.isBlank() -> if (field.isRequired) field.id.toString() to "${field.label} wajib diisi" else null
                field.type == "nik" && !answer.matches(Regex("\\d{16}")) -> field.id.toString() to "${field.label} harus 16 angka"
                else -> null
            }
        }.toMap()
        if (refused.isNotEmpty()) throw StubServer.invalid(refused)
        val user = StubServer.session(request)
        application(request, body.text("providerId"))
        account(request).kyc = listOf(Detail("Nama", user.name), Detail("No. HP", user.phone), Detail("Email", user.email))
        return emptyMap<String, Any>()
    }
}
