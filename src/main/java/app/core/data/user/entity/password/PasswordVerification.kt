package app.core.data.user.entity.password

/**
 * A checked password, whose id the change of the profile sends with it.
 */
data class PasswordVerification(val id: String)
