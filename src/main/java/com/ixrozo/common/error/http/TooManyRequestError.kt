/*
 * Open base for status 429 errors, extended here by ThrottleRejectError.
 */
package com.ixrozo.common.error.http

open class TooManyRequestError(
    code: String,
    errorMessage: String
) : ExtendableIoError(429, code, errorMessage)
