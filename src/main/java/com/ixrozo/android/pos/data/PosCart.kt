package com.ixrozo.android.pos.data

import com.ixrozo.android.pos.main.entity.POSItemEntity
import com.ixrozo.android.pos.main.exceptions.POSOutOfStockException

/**
 * The cashier's cart, kept on the device until the sale is sent: one line a catalogue item (a
 * second add raises its quantity) or a line for each item typed in by hand.
 */
class PosCart {

    private val lines = mutableListOf<POSItemEntity>()
    private var nextId = 1

    @Synchronized
    fun items(): List<POSItemEntity> = lines.toList()

    @Synchronized
    fun contains(productId: Int) = lines.any { it.productId == productId }

    /**
     * Adds one piece of an item; more than the kept [stock] of a catalogue item throws
     * [POSOutOfStockException].
     */
    @Synchronized
    fun add(productId: Int, name: String, price: Double, priceBase: Double, hasStock: Boolean = false, stock: Int = 0) {
        val line = lines.find { productId > 0 && it.productId == productId }
        if (line != null) return setQuantity(line.id, line.quantity + 1)
        if (hasStock && stock < 1) throw POSOutOfStockException()
        lines += POSItemEntity(nextId++, productId, name, price, priceBase, 1, hasStock, stock)
    }

    @Synchronized
    fun setQuantity(id: Int, quantity: Int) {
        val index = lines.indexOfFirst { it.id == id }
        if (index < 0) return
        val line = lines[index]
        if (line.hasStock && quantity > line.stock) throw POSOutOfStockException()
        lines[index] = line.copy(quantity = quantity)
    }

    @Synchronized
    fun delete(id: Int) {
        lines.removeAll { it.id == id }
    }

    @Synchronized
    fun clear() = lines.clear()

    @Synchronized
    fun total() = lines.sumOf { it.price * it.quantity }

    @Synchronized
    fun count() = lines.sumOf { it.quantity }
}
