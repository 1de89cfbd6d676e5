/*
 * Unchecked exception type with no message, cause or extra fields.
 */
package com.ixrozo.android.payment.entity

class AgentAbsolutelyNotFoundError : RuntimeException()
