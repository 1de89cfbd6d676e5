/*
 * Final UnauthorizedError subtype; a catch for UnauthorizedError placed first would swallow it.
 */
package com.ixrozo.commonandroid.exception

class LoginFailedError : UnauthorizedError()
