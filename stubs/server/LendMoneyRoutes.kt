/*
 * Stand-in for the lend-money part of the app's back end (stubs/server), not part of the app: the
 * endpoints under loan/v1 that the submissions hub calls. It keeps, per agent, the loans applied for
 * on behalf of customers, starting from stubs/server/seed-lendmoney.json at every start. Nothing is lent.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import java.util.concurrent.ConcurrentHashMap

internal object LendMoneyRoutes : StubServer.StubArea {

    class CollateralType(val id: String = "", val name: String = "", val minNominal: Long = 0, val maxNominal: Long = 0, val nominalStep: Long = 0)
    class Loan(
        val id: String = "", val customerName: String = "", val phoneNumber: String = "", val collateralTypeId: String = "",
        val nominal: Double = 0.0, val totalMonths: Int = 0, val monthlyRatePercent: Double = 0.0, val provider: String = "",
        val status: String = "", val createdAt: String = "",
    )
    private class Seed(val collateralTypes: List<CollateralType> = emptyList(), val loans: Map<String, List<Loan>> = emptyMap())

    private const val PAGE = 10

    private var seed = Seed()
    private val loans = ConcurrentHashMap<String, MutableList<Loan>>() // phone -> loans, newest first

    override fun reset() {
        seed = StubServer.seedFile("seed-lendmoney.json", Seed::class.java)
        loans.clear()
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET loan/v1/collateralTypes" to { _ -> mapOf("data" to seed.collateralTypes) },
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

    private fun loans(request: Request): List<Loan> =
        loans.getOrPut(StubServer.session(request).phone) { seed.loans[StubServer.session(request).phone].orEmpty().toMutableList() }

    private fun collateral(loan: Loan) = seed.collateralTypes.find { it.id == loan.collateralTypeId }?.name.orEmpty()

    /** A flat rate: the nominal over the months, plus the month's interest on the whole nominal, rounded up to the rupiah. */
    private fun installment(loan: Loan) = Math.ceil(loan.nominal / loan.totalMonths + loan.nominal * loan.monthlyRatePercent / 100)
}
