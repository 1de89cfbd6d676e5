/*
 * Final UnprocessableEntityError subtype, so it inherits the nullable errorDetail.
 */
package com.ixrozo.commonandroid.exception

class InvalidCouponError: UnprocessableEntityError()
