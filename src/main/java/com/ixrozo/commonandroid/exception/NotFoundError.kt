/*
 * Final subtype two levels below ExtendableIoError, reached through HttpNotFoundError.
 */
package com.ixrozo.commonandroid.exception

class NotFoundError: HttpNotFoundError()
