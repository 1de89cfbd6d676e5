/*
 * UnauthorizedError (401) with the code "UserBlockedError" and the given message.
 */
package com.ixrozo.common.error.http

class UserBlockedError(message: String) : UnauthorizedError("UserBlockedError", message)
