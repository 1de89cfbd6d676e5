/*
 * UnprocessableEntityError (422) with the code "OrderJustRetriedNowError" and the given message.
 */
package com.ixrozo.common.error.http

class OrderJustRetriedNowError(message: String) : UnprocessableEntityError("OrderJustRetriedNowError", message)
