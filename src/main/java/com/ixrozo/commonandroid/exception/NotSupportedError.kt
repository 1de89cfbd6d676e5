/*
 * Open ExtendableIoError subtype whose only behavior is its type identity.
 */
package com.ixrozo.commonandroid.exception

open class NotSupportedError : ExtendableIoError()
