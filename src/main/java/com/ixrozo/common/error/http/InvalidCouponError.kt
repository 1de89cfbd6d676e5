/*
 * UnprocessableEntityError (422) with the code "InvalidCouponError" and the given message.
 */
package com.ixrozo.common.error.http

class InvalidCouponError(message: String) : UnprocessableEntityError("InvalidCouponError", message)
