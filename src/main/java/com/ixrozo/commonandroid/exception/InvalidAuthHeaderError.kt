/*
 * Final UnauthorizedError subtype that is told apart from its siblings only by its type.
 */
package com.ixrozo.commonandroid.exception

class InvalidAuthHeaderError : UnauthorizedError()
