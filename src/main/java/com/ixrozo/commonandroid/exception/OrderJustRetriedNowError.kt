/*
 * Final UnprocessableEntityError subtype; matching on its parent alone cannot tell it apart.
 */
package com.ixrozo.commonandroid.exception

class OrderJustRetriedNowError: UnprocessableEntityError()
