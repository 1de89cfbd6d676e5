/*
 * UnprocessableEntityError (422) with the code "PaymentFailedError" and the given message.
 */
package com.ixrozo.common.error.http

class PaymentFailedError(message: String) : UnprocessableEntityError("PaymentFailedError", message)
