/*
 * Defines an unchecked exception type that carries no message or cause of its own.
 */
package com.ixrozo.android.order.payment.presentation.helper

class PinError : RuntimeException()
