/*
 * Stand-in for the app's back end (stubs/server), not part of the app: pay later. The providers are
 * the operators of the product types paylater_withdrawal and paylater_repayment (RechargeRoutes'
 * catalogue); the withdrawals that customers asked for (each with its token and QR code) and the
 * customers' bills come from stubs/server/seed-paylater.json. A withdrawal is paid out once; a bill
 * is repaid through an order (OrderRoutes), and counts as repaid once that order is paid or waits
 * for its payment.
 */
package stubs.server

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.User
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object PayLaterRoutes : StubServer.StubArea {
    class Withdrawal(val id: String = "", val token: String = "", val qr: String = "", val provider: String = "", val customerName: String = "", val amount: Double = 0.0)
    class Bill(val planCode: String = "", val customerNo: String = "", val qr: String = "", val customerName: String = "", val amount: Double = 0.0, val dueDate: String = "")
    private class Seed(val withdrawals: List<Withdrawal> = emptyList(), val bills: List<Bill> = emptyList())

    private var seed = Seed()
    private val paidOut = ConcurrentHashMap<String, String>() // withdrawal token -> phone of the agent who paid it out

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v1/fazzcard" to ::withdrawal,
        "POST v1/fazzcard" to ::payOut,
        "POST v1/inquiry" to ::repaymentInquiry,
    )

    override fun reset() {
        seed = StubServer.seedFile("seed-paylater.json", Seed::class.java)
        paidOut.clear()
    }

    /** The phone of the agent who paid out the withdrawal [token], if one did. */
    fun paidOutBy(token: String): String? = paidOut[token]

    /** The withdrawal of [token] (its token, or its id as a scanned one's inquiry gives it) or of [qr], not yet paid out. */
    private fun find(token: String?, qr: String?): Withdrawal {
        val withdrawal = seed.withdrawals.find { (token != null && (it.token == token || it.id == token)) || (qr != null && it.qr == qr) }
            ?: throw Failure(404, "NotFoundError", "Token penarikan tidak ditemukan")
        if (paidOut.containsKey(withdrawal.token)) throw Failure(422, "ValidationError", "Penarikan ini sudah dicairkan")
        return withdrawal
    }

    // GET v1/fazzcard?token=T or ?qr=Q: a withdrawal not yet paid out
    private fun withdrawal(request: Request): Any {
        session(request)
        val withdrawal = find(request.query["token"], request.query["qr"])
        return mapOf("transactionId" to withdrawal.id, "token" to withdrawal.token, "customerName" to withdrawal.customerName,
            "amount" to withdrawal.amount, "providerName" to withdrawal.provider)
    }

    // POST v1/fazzcard {"token"}: the withdrawal paid out by this agent
    private fun payOut(request: Request): Any {
        val user = session(request)
        val withdrawal = find(request.fields?.text("token") ?: throw StubServer.badRequest(), null)
        paidOut[withdrawal.token] = user.phone
        return emptyMap<String, String>()
    }

    private fun bill(user: User, type: String?, planCode: String?, customerNo: String?, qr: String?): Bill {
        val bill = seed.bills.find { it.planCode == planCode && ((customerNo != null && it.customerNo == customerNo) || (qr != null && it.qr == qr)) }
            ?: throw Failure(404, "NotFoundError", "Tagihan tidak ditemukan")
        if (OrderRoutes.ordersOf(user).any { it.productType == type && it.customerNumber == bill.customerNo && it.status in listOf("success", "waiting", "verifying") })
            throw Failure(422, "UnprocessableEntityError", "Tagihan sudah lunas")
        return bill
    }

    // POST v1/inquiry {"productType","planCode","customerNo"?,"barcodeString"?}: a customer's bill not yet repaid
    private fun repaymentInquiry(request: Request): Any {
        val user = session(request)
        val body = request.fields ?: throw StubServer.badRequest()
        val bill = bill(user, body.text("productType"), body.text("planCode"), body.text("customerNo"), body.text("barcodeString"))
        return mapOf("token" to bill.qr, "customerNo" to bill.customerNo, "customerName" to bill.customerName, "amount" to bill.amount, "dueDate" to bill.dueDate)
    }

    /** POST v1/transactions {"type","planCode","accountNumber"} of a repayment: an unpaid order for the bill of customer accountNumber. */
    fun transaction(user: User, body: JsonObject): Any {
        val type = body.text("type")
        val bill = bill(user, type, body.text("planCode"), body.text("accountNumber"), null)
        val provider = RechargeRoutes.operator(type, bill.planCode.substringBefore('-')).name
        val order = OrderRoutes.addOrder(user, "Tagihan $provider", type.orEmpty(), bill.customerNo,
            listOf(OrderRoutes.Line("Nomor Pelanggan", bill.customerNo), OrderRoutes.Line("Nama", bill.customerName)), bill.amount)
        return mapOf("orderId" to order.id, "status" to order.status)
    }
}
