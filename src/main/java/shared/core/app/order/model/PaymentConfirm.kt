/*
 * Turns an `OrderResponse` into what a pay-code confirm screen reads: the order's id, code and
 * status, a price summary, the payment way with its instructions, the server time and the
 * deadline. Every value is computed once when the object is built, from the response alone.
 */
package shared.core.app.order.model

import core.app.payment.entity.OrderDetail
import org.joda.time.DateTime
import shared.data.entity.order.model.OrderResponse

/** An order to be paid with a pay code, as its confirm screen reads it. */
class PaymentConfirm(response: OrderResponse) {
    /**
     * Without a payment the code is an empty string.
     */
    val order = Order(response.id, response.payment?.code.orEmpty(), response.status)
    /**
     * Fee and discount lines appear only when above zero; the discount is stored as a negative
     * price, so 5000 off becomes -5000.
     */
    val summary = Summary(response.total, listOfNotNull(
        Line("Produk", response.productName, 1, response.amount),
        response.fee.takeIf { it > 0 }?.let { Line("Biaya", response.payment?.name.orEmpty(), 1, it) },
        response.discount.takeIf { it > 0 }?.let { Line("Diskon", response.promoCode.orEmpty(), 1, -it) }))
    /**
     * Each instruction's title, description and id become the title, subtitle and value of an
     * `Instruction`.
     */
    val method = Method(response.payment?.name.orEmpty(), OrderDetail(response).bank().instructions().map { Instruction(it.title(), it.description(), it.id()) })
    /**
     * `currentDate` is used when present, otherwise the creation time; an unparsable string throws
     * here.
     */
    val serverTime: DateTime = DateTime.parse(response.currentDate ?: response.createdAt)
    /**
     * With no `expiredAt` the deadline equals `serverTime`.
     */
    val expiredAt: DateTime = response.expiredAt?.let { DateTime.parse(it) } ?: serverTime

    class Order(val orderId: String, val bankCode: String, val status: String)
    class Summary(val total: Double, val items: List<Line>)
    class Line(val label: String, val name: String, val quantity: Int, val price: Double)
    class Method(val name: String, val instructions: List<Instruction>)
    class Instruction(val title: String?, val subtitle: String?, val value: String?)
}
