package app.feature.main.user.account.setting.model

import androidx.annotation.DrawableRes

/**
 * A row of the account settings: what it opens on a tap.
 */
data class SettingMenuItem(
    @DrawableRes val icon: Int?,
    val title: String,
    val description: String,
    val subTitle: String? = null,
    val onClicked: () -> Unit
)
