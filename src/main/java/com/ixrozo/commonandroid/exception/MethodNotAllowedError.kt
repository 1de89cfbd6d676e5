/*
 * Open ExtendableIoError subtype and a sibling of the other status-style errors here.
 */
package com.ixrozo.commonandroid.exception

open class MethodNotAllowedError: ExtendableIoError()
