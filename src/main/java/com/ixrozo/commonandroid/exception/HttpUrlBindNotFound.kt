/*
 * Unlike the others here, an unchecked RuntimeException; its message is the constructor argument
 * or null.
 */
package com.ixrozo.commonandroid.exception

class HttpUrlBindNotFound(override val message: String? = null) : RuntimeException()
