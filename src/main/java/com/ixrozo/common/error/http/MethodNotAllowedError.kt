/*
 * Open base for status 405 errors, taking any code and message.
 */
package com.ixrozo.common.error.http

open class MethodNotAllowedError(
    code: String,
    errorMessage: String
) : ExtendableIoError(405, code, errorMessage)
