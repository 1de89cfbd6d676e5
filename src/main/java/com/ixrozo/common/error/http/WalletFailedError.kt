/*
 * UnprocessableEntityError (422) with the code "WalletFailedError" and the given message.
 */
package com.ixrozo.common.error.http

class WalletFailedError(message: String) : UnprocessableEntityError("WalletFailedError", message)
