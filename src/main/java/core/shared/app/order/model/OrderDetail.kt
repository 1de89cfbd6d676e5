package core.shared.app.order.model

import org.joda.time.DateTime
import shared.data.entity.order.model.OrderResponse

/**
 * An order as its payment screens read it: its header, its price line by line, the account it is
 * paid to, and when the payment expires by the server's clock.
 */
class OrderDetail(val order: OrderResponse) {
    val orderHeader = OrderHeader(order.id, DateTime.parse(order.createdAt), order.status)
    val orderItems = OrderPrice(listOfNotNull(
        OrderPriceItem(order.productName, "product", order.amount),
        order.fee.takeIf { it > 0 }?.let { OrderPriceItem(order.payment?.name.orEmpty(), "fee", it) },
        order.uniqueCode.takeIf { it > 0 }?.let { OrderPriceItem("Kode unik", "unique", it) },
        order.discount.takeIf { it > 0 }?.let { OrderPriceItem(order.promoCode.orEmpty(), "discount", -it) }), order.total)
    val bankAccount = order.payment.let {
        BankAccount(it?.name.orEmpty(), it?.accountNumber.orEmpty(), it?.imageUrl.orEmpty(), it?.name.orEmpty(),
            listOf(BankInstruction(it?.name.orEmpty(), it?.instructions.orEmpty())))
    }
    val currentDate: DateTime = DateTime.parse(order.currentDate ?: order.createdAt)
    val expiredDate: DateTime = order.expiredAt?.let { DateTime.parse(it) } ?: currentDate
}

class OrderHeader(val orderId: String, val createdDate: DateTime, val status: String)

/** The lines of an order's price ([OrderPriceItem.type]: product, fee, unique, discount) and what is paid. */
class OrderPrice(val items: List<OrderPriceItem>, val sellPrice: Double)

class OrderPriceItem(val name: String, val type: String, val price: Double)

/** The account an order is transferred to, with its bank's logo and the steps to pay. */
class BankAccount(val bankName: String, val accountNumber: String, val imageUrl: String, val title: String, val instructions: List<BankInstruction>)

class BankInstruction(val title: String, val steps: List<String>)
