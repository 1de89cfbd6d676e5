package app.core.data.user.entity.phone

/**
 * Whether a phone number belongs to a registered user.
 */
data class PhoneFormatCheck(val value: Boolean?)
