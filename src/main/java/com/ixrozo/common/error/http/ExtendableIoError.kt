/*
 * IOException base for HTTP errors, of which only errorMessage stays readable as a property.
 */
package com.ixrozo.common.error.http

import java.io.IOException

open class ExtendableIoError(httpStatusCode: Int, code: String, val errorMessage: String) :
    IOException(errorMessage)
