/*
 * UnauthorizedError (401) with the code "LoginFailedError" and the given message.
 */
package com.ixrozo.common.error.http

class LoginFailedError(message: String) : UnauthorizedError("LoginFailedError", message)
