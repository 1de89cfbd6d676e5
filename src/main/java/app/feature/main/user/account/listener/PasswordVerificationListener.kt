package app.feature.main.user.account.listener

/**
 * The screen that asked for the password: it gets the id of the password's check.
 */
interface PasswordVerificationListener {
    fun onPasswordVerified(passwordVerificationId: String)
}
