/*
 * A SecurityException subtype, so handlers that catch SecurityException also catch it.
 */
package com.ixrozo.common.error

class NotExistAdvertisingIdException : SecurityException()
