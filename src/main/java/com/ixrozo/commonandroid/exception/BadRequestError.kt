/*
 * Open subtype of ExtendableIoError that CommonError and GlobalMessageError extend.
 */
package com.ixrozo.commonandroid.exception

open class BadRequestError: ExtendableIoError()
