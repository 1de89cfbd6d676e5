package com.ixrozo.data.user.api.model

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class CouponList
