/*
 * An IllegalStateException subtype with no message or cause, so callers can catch it by type.
 */
package com.ixrozo.android.product.exception

class PrefixNotFoundException : IllegalStateException()
