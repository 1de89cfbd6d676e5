/*
 * Response wrappers of the shop's calls. Every field has a default, so each class can be built
 * with no arguments.
 */
package common.core.data.shop.response

import com.ixrozo.android.shop.data.ShopPayment
import com.ixrozo.android.shop.model.Address
import com.ixrozo.android.shop.model.Coupon
import com.ixrozo.android.shop.model.DeliveryTracking

class AddressList(val items: List<Address> = emptyList())

/** The address kept for an agent's phone, if the phone is an agent's. */
class AddressValidation(val address: Address? = null)

/**
 * Shares its name with the agent's CouponList but holds the shop's Coupon.
 */
class CouponList(val items: List<Coupon> = emptyList())

/**
 * Without values, the code is empty and the coordinates are 0.0, 0.0.
 */
class LocationGeometry(val code: String = "", val latitude: Double = 0.0, val longitude: Double = 0.0)

class LocationValidation(val isValid: Boolean = false)

class PaymentCount(val count: Int = 0)

class PaymentList(val items: List<ShopPayment> = emptyList())

/**
 * Defaults to a DeliveryTracking built with no arguments, not to null.
 */
class ShippingTracking(val tracking: DeliveryTracking = DeliveryTracking())
