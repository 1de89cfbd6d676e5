/*
 * UnprocessableEntityError (422) with the code "OrderAlreadyPaidError" and the given message.
 */
package com.ixrozo.common.error.http

class OrderAlreadyPaidError(message: String) : UnprocessableEntityError("OrderAlreadyPaidError", message)
