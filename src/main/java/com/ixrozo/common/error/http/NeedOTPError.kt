/*
 * 401 error with the code "NeedOTPError" that also carries a FieldError list.
 */
package com.ixrozo.common.error.http

class NeedOTPError(
    message: String,
    val fields: List<FieldError>
) : UnauthorizedError("NeedOTPError", message)
