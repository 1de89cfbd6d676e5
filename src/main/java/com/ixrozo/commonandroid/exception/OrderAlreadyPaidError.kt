/*
 * Final UnprocessableEntityError subtype and one of several order and payment failure types.
 */
package com.ixrozo.commonandroid.exception

class OrderAlreadyPaidError: UnprocessableEntityError()
