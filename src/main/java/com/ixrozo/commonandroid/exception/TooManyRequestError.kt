/*
 * Open ExtendableIoError subtype and the parent of ThrottleRejectError.
 */
package com.ixrozo.commonandroid.exception

open class TooManyRequestError: ExtendableIoError()
