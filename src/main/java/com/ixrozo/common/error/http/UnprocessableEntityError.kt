/*
 * Open base for status 422 errors, extended by the validation, payment and order errors.
 */
package com.ixrozo.common.error.http

open class UnprocessableEntityError(
    code: String,
    errorMessage: String
) : ExtendableIoError(422, code, errorMessage)
