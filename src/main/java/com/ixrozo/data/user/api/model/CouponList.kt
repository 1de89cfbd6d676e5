package com.ixrozo.data.user.api.model

import core.app.main.data.coupon.CouponEntity

/**
 * The coupons that the agent holds.
 */
class CouponList(val items: List<CouponEntity> = emptyList())
