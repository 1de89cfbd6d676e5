/*
 * Final UnauthorizedError subtype; to tell it apart, match it before its parent.
 */
package com.ixrozo.commonandroid.exception

class NeedOTPError : UnauthorizedError()
