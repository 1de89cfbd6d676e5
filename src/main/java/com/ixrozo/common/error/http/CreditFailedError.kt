/*
 * UnprocessableEntityError (422) with the code "CreditFailedError" and the given message.
 */
package com.ixrozo.common.error.http

class CreditFailedError(message: String) : UnprocessableEntityError("CreditFailedError", message)
