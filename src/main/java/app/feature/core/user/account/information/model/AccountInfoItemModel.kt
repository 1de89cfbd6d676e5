package app.feature.core.user.account.information.model

import androidx.annotation.DrawableRes

/**
 * A row of the account information: its title, and what a tap opens.
 */
data class AccountInfoItemModel(
    @DrawableRes val icon: Int?,
    val title: String,
    val subtitle: String?,
    val onClick: () -> Unit
)
