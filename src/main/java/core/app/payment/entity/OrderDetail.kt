package core.app.payment.entity

import org.joda.time.DateTime
import shared.data.entity.order.model.AgentPoint
import shared.data.entity.order.model.OrderResponse

/**
 * An order that waits for its payment, read through its parts: who and when, the price, and where
 * it is paid to.
 */
class OrderDetail(val order: OrderResponse) {

    fun info() = Info()
    fun price() = Price()
    fun bank() = Bank()
    /** When the payment was made (an agent point's has its own time), else when the order was. */
    fun createdAt(): DateTime = DateTime.parse(order.payment?.createdAt ?: order.createdAt)
    fun expiresAt(): DateTime = DateTime.parse(order.expiredAt ?: order.createdAt)
    fun currentDate(): DateTime = DateTime.parse(order.currentDate ?: order.createdAt)

    inner class Info {
        fun orderId() = order.id
        fun time(): DateTime = DateTime.parse(order.createdAt)
        fun status() = order.status
    }

    inner class Price {
        fun sellPrice() = order.total

        /** The product, the way's fee and a discount, as labels with their amounts. */
        fun lines(): List<Pair<String, Double>> = listOfNotNull(
            order.productName to order.amount,
            order.fee.takeIf { it > 0 }?.let { (order.payment?.name ?: "") to it },
            order.discount.takeIf { it > 0 }?.let { (order.promoCode ?: "") to -it })
    }

    inner class Bank {
        fun name() = order.payment?.name.orEmpty()
        fun accountNumber() = order.payment?.accountNumber.orEmpty()
        fun accountName() = order.payment?.accountName
        fun directory() = order.payment?.agent?.let(::Directory)

        /** The steps to pay, then the code to give, each as its heading and what it says ([Instruction.id]). */
        fun instructions() = order.payment?.instructions.orEmpty().mapIndexed { i, step -> Instruction("Langkah ${i + 1}", step) } +
            Instruction("Kode Bayar", accountNumber())
    }

    class Instruction(private val title: String, private val text: String) {
        fun id(): String? = text
        fun title() = title
        fun description(): String? = null
    }

    class Directory(private val agent: AgentPoint) {
        fun id() = agent.id
        fun name() = agent.name
        fun phone() = agent.phone
        fun address() = agent.address
        fun district() = agent.district
        fun city() = agent.city
        fun province() = agent.province
        fun postalCode() = agent.postalCode
        fun latitude() = agent.latitude
        fun type() = agent.type
        fun description() = agent.description
        fun mapUrl() = agent.mapUrl
    }
}
