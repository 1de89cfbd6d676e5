/*
 * BadRequestError (400) with the code "CommonError" and the given message.
 */
package com.ixrozo.common.error.http

class CommonError(message: String) : BadRequestError("CommonError", message)
