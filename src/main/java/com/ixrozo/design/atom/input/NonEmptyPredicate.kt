/*
 * Rx filter that passes a string only when it has at least one character.
 */
package com.ixrozo.design.atom.input

import io.reactivex.rxjava3.functions.Predicate

object NonEmptyPredicate : Predicate<String> {
    override fun test(text: String): Boolean {
        return text.isNotEmpty()
    }
}
