/*
 * Plain IOException outside the ExtendableIoError tree, so it carries no status or code.
 */
package com.ixrozo.common.error.http

import java.io.IOException

open class InternalServerError(errorMessage: String) : IOException(errorMessage)
