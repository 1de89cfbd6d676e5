/*
 * 422 error with the code "ValidationError" that also carries a FieldError list.
 */
package com.ixrozo.common.error.http

class ValidationError(
    message: String, val fields: List<FieldError>
) : UnprocessableEntityError("ValidationError", message)
