/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the wallet top-up. A top-up
 * is an order of the amount (stubs/server/OrderRoutes.kt keeps it), paid like any other order.
 */
package stubs.server

import stubs.server.StubServer.Request
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object CardsRoutes : StubServer.StubArea {
    private const val MIN_TOP_UP = 10_000L
    private const val MAX_TOP_UP = 10_000_000L

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "POST api/v1/wallet/topup" to ::topUp,
    )

    // POST api/v1/wallet/topup amount=N
    private fun topUp(request: Request): Any {
        val user = session(request)
        val amount = request.fields?.text("amount")?.toLongOrNull()
        if (amount == null || amount < MIN_TOP_UP || amount > MAX_TOP_UP)
            throw StubServer.Failure(422, "ValidationError", "Nominal top up antara Rp 10.000 dan Rp 10.000.000", mapOf("amount" to "Nominal tidak valid"))
        val rupiah = "Rp " + "%,d".format(amount).replace(',', '.')
        return OrderRoutes.addOrder(user, "Top Up Saldo", "TOPUP", user.phone, listOf(OrderRoutes.Line("Nominal", rupiah)), amount.toDouble())
    }
}
