/*
 * Final UnauthorizedError subtype whose type stays separate from BlockedError.
 */
package com.ixrozo.commonandroid.exception

class UserBlockedError : UnauthorizedError()
