/*
 * TooManyRequestError (429) with the code "ThrottleRejectError" and the given message.
 */
package com.ixrozo.common.error.http

class ThrottleRejectError(message: String) : TooManyRequestError("ThrottleRejectError", message)
