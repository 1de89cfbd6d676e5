/*
 * Open ExtendableIoError subtype and the parent of the login, OTP, blocked and auth-header error
 * types.
 */
package com.ixrozo.commonandroid.exception

open class UnauthorizedError: ExtendableIoError()
