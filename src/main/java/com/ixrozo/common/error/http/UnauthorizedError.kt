/*
 * Open base for status 401 errors, extended by the login, OTP and blocked errors.
 */
package com.ixrozo.common.error.http

open class UnauthorizedError(code: String, errorMessage: String) :
    ExtendableIoError(401, code, errorMessage)
