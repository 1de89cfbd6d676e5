/*
 * BadRequestError (400) with the code "GlobalMessageError" and the caller's message.
 */
package com.ixrozo.common.error.http

class GlobalMessageError(message: String) : BadRequestError("GlobalMessageError", message)
