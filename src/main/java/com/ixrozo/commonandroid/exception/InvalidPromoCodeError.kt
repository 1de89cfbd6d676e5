/*
 * Final UnprocessableEntityError subtype whose type differs from InvalidCouponError, though both
 * share a parent.
 */
package com.ixrozo.commonandroid.exception

class InvalidPromoCodeError: UnprocessableEntityError()
