/*
 * Open base for status 403 errors, taking any code and message.
 */
package com.ixrozo.common.error.http

open class ForbiddenError(code: String, errorMessage: String) : ExtendableIoError(403, code, errorMessage)
