package com.ixrozo.common.error.http

/**
 * One field of a server error body: the field's name and its value or message.
 */
data class FieldError(val name: String, val value: String?) {

    /** The field's message, as the screens that show it call it. */
    val message: String get() = value.orEmpty()

    val field: String get() = name

    val fieldName: String get() = name
}
