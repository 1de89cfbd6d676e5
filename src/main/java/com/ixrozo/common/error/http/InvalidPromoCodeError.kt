/*
 * UnprocessableEntityError (422) with the code "InvalidPromoCodeError" and the given message.
 */
package com.ixrozo.common.error.http

class InvalidPromoCodeError(message: String) : UnprocessableEntityError("InvalidPromoCodeError", message)
