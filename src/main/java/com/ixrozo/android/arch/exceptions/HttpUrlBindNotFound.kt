/*
 * Unchecked exception that takes its message through an overridden property.
 */
package com.ixrozo.android.arch.exceptions

class HttpUrlBindNotFound(
        override val message: String?
) : RuntimeException()
