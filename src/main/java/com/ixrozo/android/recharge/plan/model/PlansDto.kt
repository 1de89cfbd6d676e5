/*
 * Holds an operator's optional logo URL and its plans, each with price, status and availability.
 */
package com.ixrozo.android.recharge.plan.model

/** An operator's logo and plans. */
class PlansDto(val imageUrl: String?, val items: List<Item>) {
    class Item(val code: String, val name: String, val price: Double, val id: String, val status: String?, val available: Boolean)
}
