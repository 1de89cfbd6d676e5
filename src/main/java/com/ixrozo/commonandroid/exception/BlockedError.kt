/*
 * Final UnauthorizedError subtype with the same parent as UserBlockedError but a different type.
 */
package com.ixrozo.commonandroid.exception

class BlockedError : UnauthorizedError()
