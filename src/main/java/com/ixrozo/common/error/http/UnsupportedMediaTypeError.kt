/*
 * Open base for status 415 errors, taking any code and message.
 */
package com.ixrozo.common.error.http

open class UnsupportedMediaTypeError(
    code: String,
    errorMessage: String
) : ExtendableIoError(415, code, errorMessage)
