/*
 * UnprocessableEntityError (422) with the code "TokenInvalidError" and the given message.
 */
package com.ixrozo.common.error.http

class TokenInvalidError(message: String) : UnprocessableEntityError("TokenInvalidError", message)
