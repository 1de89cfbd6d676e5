/*
 * Open base for status 503 errors, taking any code and message.
 */
package com.ixrozo.common.error.http

open class MaintenanceError(
    code: String,
    errorMessage: String
) : ExtendableIoError(503, code, errorMessage)
