/*
 * Final UnprocessableEntityError subtype whose type differs from WalletFailedError and
 * CreditFailedError.
 */
package com.ixrozo.commonandroid.exception

class PaymentFailedError: UnprocessableEntityError()
