/*
 * Final UnprocessableEntityError subtype; catch it before its parent to tell it apart.
 */
package com.ixrozo.commonandroid.exception

class WalletFailedError : UnprocessableEntityError()
