/*
 * Final UnprocessableEntityError subtype, and through it an ExtendableIoError and an IOException.
 */
package com.ixrozo.commonandroid.exception

class ValidationError : UnprocessableEntityError()
