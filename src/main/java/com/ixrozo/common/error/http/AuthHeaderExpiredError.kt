/*
 * A 401 UnauthorizedError with a protected constructor that takes no arguments.
 */
package com.ixrozo.common.error.http

class AuthHeaderExpiredError protected constructor() : UnauthorizedError("", "")
