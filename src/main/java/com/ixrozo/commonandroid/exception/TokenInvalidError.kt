/*
 * Final UnprocessableEntityError subtype that sits outside the UnauthorizedError branch of the
 * hierarchy.
 */
package com.ixrozo.commonandroid.exception

class TokenInvalidError : UnprocessableEntityError()
