/*
 * UnauthorizedError (401) with the code "INVALID_AUTH_HEADER" and the given message.
 */
package com.ixrozo.common.error.http

class InvalidAuthHeaderError(message: String) :
    UnauthorizedError("INVALID_AUTH_HEADER", message)
