/*
 * Open ExtendableIoError subtype that further error types may extend.
 */
package com.ixrozo.commonandroid.exception

open class ForbiddenError: ExtendableIoError()
