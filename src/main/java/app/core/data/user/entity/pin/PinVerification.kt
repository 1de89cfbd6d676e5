package app.core.data.user.entity.pin

/**
 * A checked PIN, whose id a payment sends with it.
 */
data class PinVerification(val id: String)
