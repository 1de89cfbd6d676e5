/*
 * Final TooManyRequestError subtype, so a catch for TooManyRequestError also covers it.
 */
package com.ixrozo.commonandroid.exception

class ThrottleRejectError : TooManyRequestError()
