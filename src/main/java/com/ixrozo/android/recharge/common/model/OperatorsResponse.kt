/*
 * Wraps the operators of a product type and exposes each one's code, name and image through Entry;
 * operators() builds new Entry wrappers on every call.
 */
package com.ixrozo.android.recharge.common.model

import com.ixrozo.data.product.remote.model.Operator

/** The operators of a product type. */
class OperatorsResponse(private val operators: List<Operator>) {

    fun operators(): List<Entry> = operators.map { Entry(it) }

    class Entry(private val operator: Operator) {
        fun code() = operator.code
        fun name() = operator.name
        fun image() = operator.image
    }
}
