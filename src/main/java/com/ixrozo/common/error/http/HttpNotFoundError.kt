/*
 * Open base for status 404 errors, extended here by NotFoundError.
 */
package com.ixrozo.common.error.http

open class HttpNotFoundError(
    code: String,
    errorMessage: String
) : ExtendableIoError(404, code, errorMessage)
