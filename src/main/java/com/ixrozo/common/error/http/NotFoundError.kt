/*
 * HttpNotFoundError (404) with the code "NotFoundError" and the given message.
 */
package com.ixrozo.common.error.http

class NotFoundError(message: String) : HttpNotFoundError("NotFoundError", message)
