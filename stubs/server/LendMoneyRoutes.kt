/*
 * Stand-in for the lend-money part of the app's back end (stubs/server), not part of the app: the
 * endpoints under loan/v1 that the submissions hub and a new application call (regions, tenors, the
 * providers' offers, terms, the submission). It keeps, per agent, the loans applied for on behalf of
 * customers, starting from stubs/server/seed-lendmoney.json at every start. Nothing is lent.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.text
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

internal object LendMoneyRoutes : StubServer.StubArea {

    class CollateralType(val id: String = "", val name: String = "", val minNominal: Long = 0, val maxNominal: Long = 0, val nominalStep: Long = 0)
    class Loan(
        val id: String = "", val customerName: String = "", val phoneNumber: String = "", val collateralTypeId: String = "",
        val nominal: Double = 0.0, val totalMonths: Int = 0, val monthlyRatePercent: Double = 0.0, val provider: String = "",
        val status: String = "", val createdAt: String = "", val nik: String = "",
    )
    /** A provider's tenor for a collateral type, at a flat monthly rate. */
    class Tenor(val id: String = "", val collateralTypeId: String = "", val provider: String = "", val totalMonths: Int = 0, val monthlyRatePercent: Double = 0.0)
    /** A region of the level [level] (0 province to 3 village), inside [parentId]. */
    class Region(val id: String = "", val name: String = "", val level: Int = 0, val parentId: String = "")
    private class Seed(
        val collateralTypes: List<CollateralType> = emptyList(), val loans: Map<String, List<Loan>> = emptyMap(),
        val tenors: List<Tenor> = emptyList(), val regions: List<Region> = emptyList(), val terms: String = "",
    )

    private const val PAGE = 10

    private var seed = Seed()
    private val loans = ConcurrentHashMap<String, MutableList<Loan>>() // phone -> loans, newest first

    override fun reset() {
        seed = StubServer.seedFile("seed-lendmoney.json", Seed::class.java)
        loans.clear()
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET loan/v1/collateralTypes" to { _ -> mapOf("data" to seed.collateralTypes) },
        "GET loan/v1/provinces" to { _ -> regions(0, "") },
        "GET loan/v1/kabupaten" to { r -> regions(1, r.query["provinceId"]) },
        "GET loan/v1/kecamatan" to { r -> regions(2, r.query["kabupatenId"]) },
        "GET loan/v1/kelurahan" to { r -> regions(3, r.query["kecamatanId"]) },
        "GET loan/v1/tenors" to { r ->
            val tenors = seed.tenors.filter { it.collateralTypeId == collateralType(r.query["collateralTypeId"]).id }
            mapOf("data" to (if (r.query["isUniqueMonths"] == "true") tenors.distinctBy { it.totalMonths } else tenors).sortedBy { it.totalMonths }
                .map { mapOf("id" to it.id, "totalMonths" to it.totalMonths) })
        },
        "GET loan/v1/monthlyInstallments" to { r ->
            val type = collateralType(r.query["collateralTypeId"])
            val nominal = nominal(type, r.query["loanNominal"]?.toDoubleOrNull())
            val months = r.query["totalMonths"]?.toIntOrNull()
            mapOf("data" to seed.tenors.filter { it.collateralTypeId == type.id && it.totalMonths == months }.map {
                mapOf("tenorId" to it.id, "provider" to it.provider, "collateralType" to type.name, "totalMonths" to it.totalMonths, "monthlyRatePercent" to it.monthlyRatePercent,
                    "monthlyInstallment" to installment(nominal, it.totalMonths, it.monthlyRatePercent))
            })
        },
        "GET loan/v1/toc" to { _ -> mapOf("data" to mapOf("content" to seed.terms)) },
        "POST loan/v1/loans" to ::submit,
        "GET loan/v1/loans" to { r ->
            val offset = r.query["offset"]?.toIntOrNull()?.takeIf { it >= 0 } ?: throw StubServer.invalid(mapOf("offset" to "Offset tidak valid"))
            mapOf("data" to loans(r).drop(offset).take(PAGE).map {
                mapOf("id" to it.id, "customerName" to it.customerName, "collateralType" to collateral(it), "nominal" to it.nominal, "status" to it.status)
            })
        },
        "GET loan/v1/loans/{loanId}" to { r ->
            val loan = loans(r).find { it.id == r.path["loanId"] } ?: throw Failure(404, "NotFoundError", "Pengajuan tidak ditemukan")
            mapOf(
                "id" to loan.id, "customerName" to loan.customerName, "phoneNumber" to loan.phoneNumber, "collateralType" to collateral(loan),
                "nominal" to loan.nominal, "totalMonths" to loan.totalMonths, "monthlyInstallment" to installment(loan),
                "provider" to loan.provider, "status" to loan.status, "createdAt" to loan.createdAt,
            )
        },
    )

    private fun loans(request: Request): MutableList<Loan> =
        loans.getOrPut(StubServer.session(request).phone) { seed.loans[StubServer.session(request).phone].orEmpty().toMutableList() }

    private fun collateral(loan: Loan) = seed.collateralTypes.find { it.id == loan.collateralTypeId }?.name.orEmpty()

    private fun installment(loan: Loan) = installment(loan.nominal, loan.totalMonths, loan.monthlyRatePercent)

    /** A flat rate: the nominal over the months, plus the month's interest on the whole nominal, rounded up to the rupiah. */
    private fun installment(nominal: Double, months: Int, ratePercent: Double) = Math.ceil(nominal / months + nominal * ratePercent / 100)

    private fun collateralType(id: String?) =
        seed.collateralTypes.find { it.id == id } ?: throw StubServer.invalid(mapOf("collateralTypeId" to "Jenis jaminan tidak dikenal"))

    /** [nominal] if the collateral type allows it: within its limits, in its steps. */
    private fun nominal(type: CollateralType, nominal: Double?): Double {
        if (nominal == null || nominal < type.minNominal || nominal > type.maxNominal || (nominal.toLong() - type.minNominal) % type.nominalStep != 0L) {
            throw StubServer.invalid(mapOf("loanNominal" to "Nominal tidak sesuai dengan jenis jaminan"))
        }
        return nominal
    }

    private fun regions(level: Int, parentId: String?): Any {
        if (level > 0 && seed.regions.none { it.level == level - 1 && it.id == parentId }) throw StubServer.invalid(mapOf("parentId" to "Wilayah tidak dikenal"))
        return mapOf("data" to seed.regions.filter { it.level == level && it.parentId == parentId.orEmpty() }.map { mapOf("id" to it.id, "name" to it.name) })
    }

    // POST loan/v1/loans: a customer's application on a provider's tenor; refused while the customer (by NIK) has one in process
    private fun submit(request: Request): Any {
        val body = request.fields ?: throw StubServer.badRequest()
        val tenor = seed.tenors.find { it.id == body.text("tenorId") } ?: throw StubServer.invalid(mapOf("tenorId" to "Tenor tidak dikenal"))
        val type = collateralType(tenor.collateralTypeId)
        val nominal = nominal(type, body.text("loanNominal")?.toDoubleOrNull())
        val errors = mutableMapOf<String, String>()
        val text = { name: String, ok: (String) -> Boolean, message: String ->
            body.text(name).orEmpty().trim().also { if (!ok(it)) errors[name] = message }
        }
        val name = text("name", { it.isNotEmpty() }, "Nama wajib diisi")
        val nik = text("nik", { it.matches(Regex("\\d{16}")) }, "NIK harus 16 angka")
        val phone = text("phoneNumber", { it.matches(Regex("08\\d{8,11}")) }, "Nomor HP tidak valid")
        text("email", { it.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) }, "Email tidak valid")
        text("occupation", { it.isNotEmpty() }, "Pekerjaan wajib diisi")
        text("address", { it.isNotEmpty() }, "Alamat wajib diisi")
        text("warrantyType", { it.isNotEmpty() }, "Detail jaminan wajib diisi")
        var parent = ""
        for ((level, field) in listOf("provinceId", "cityId", "districtId", "villageId").withIndex()) {
            val region = seed.regions.find { it.level == level && it.parentId == parent && it.id == body.text(field) }
            if (region == null) {
                errors[field] = "Wilayah tidak dikenal"
                break
            }
            parent = region.id
        }
        if (errors.isNotEmpty()) throw StubServer.invalid(errors)
        val loans = loans(request)
        if (loans.any { it.nik == nik && it.status == "Diproses" }) {
            throw Failure(422, "ValidationError", "Nasabah dengan NIK ini masih memiliki pengajuan yang diproses", mapOf("nik" to "Masih ada pengajuan yang diproses"))
        }
        val loan = Loan("LM-${1 + (loans.maxOfOrNull { it.id.removePrefix("LM-").toInt() } ?: 1000)}", name, phone, type.id, nominal, tenor.totalMonths,
            tenor.monthlyRatePercent, tenor.provider, "Diproses", LocalDate.now().toString(), nik)
        loans.add(0, loan)
        return mapOf("id" to loan.id, "status" to loan.status)
    }
}
