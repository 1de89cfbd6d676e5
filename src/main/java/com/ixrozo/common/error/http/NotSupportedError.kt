/*
 * Open base for status 501 errors, taking any code and message.
 */
package com.ixrozo.common.error.http

open class NotSupportedError(
    code: String,
    errorMessage: String
) : ExtendableIoError(501, code, errorMessage)
