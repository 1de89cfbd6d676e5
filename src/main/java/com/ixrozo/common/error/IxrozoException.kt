/*
 * Unchecked exception with no message, so callers can tell it apart only by its type.
 */
package com.ixrozo.common.error

class IxrozoException : RuntimeException()
