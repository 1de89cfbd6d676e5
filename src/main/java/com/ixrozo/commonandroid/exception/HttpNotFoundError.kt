/*
 * Open ExtendableIoError subtype; NotFoundError extends it, so catching it covers both.
 */
package com.ixrozo.commonandroid.exception

open class HttpNotFoundError: ExtendableIoError()
