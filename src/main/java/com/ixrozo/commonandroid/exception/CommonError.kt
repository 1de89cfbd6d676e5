/*
 * Final BadRequestError subtype, so it is also an ExtendableIoError and an IOException.
 */
package com.ixrozo.commonandroid.exception

class CommonError: BadRequestError()
