/*
 * Open base for status 400 errors, passing its code and message to ExtendableIoError.
 */
package com.ixrozo.common.error.http

open class BadRequestError(
    code: String,
    errorMessage: String
) : ExtendableIoError(400, code, errorMessage)
