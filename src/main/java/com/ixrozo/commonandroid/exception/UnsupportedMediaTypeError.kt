/*
 * Open ExtendableIoError subtype and a sibling of BadRequestError in the hierarchy.
 */
package com.ixrozo.commonandroid.exception

open class UnsupportedMediaTypeError: ExtendableIoError()
