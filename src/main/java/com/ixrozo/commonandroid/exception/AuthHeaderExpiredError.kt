/*
 * Marker subtype of UnauthorizedError, so a handler for UnauthorizedError also catches it.
 */
package com.ixrozo.commonandroid.exception

class AuthHeaderExpiredError : UnauthorizedError()
