/*
 * Rx mapper that keeps the first maxLength characters: with maxLength 5, 081234 becomes 08123, and
 * shorter strings pass unchanged.
 */
package com.ixrozo.design.atom.input

import io.reactivex.rxjava3.functions.Function

class PrefixMapper(private val maxLength: Int) : Function<String, String> {
    override fun apply(value: String): String {
        return value.substring(0, if (value.length > maxLength) maxLength else value.length)
    }
}
