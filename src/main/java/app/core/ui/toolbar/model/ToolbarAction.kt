package app.core.ui.toolbar.model

import androidx.annotation.DrawableRes

/** A toolbar button: its [text], its [icon] and what a tap does. */
class ToolbarAction(val text: String, @DrawableRes val icon: Int, val action: () -> Unit)
