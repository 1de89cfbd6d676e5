package com.ixrozo.android.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import androidx.annotation.DrawableRes

/**
 * A message with an illustration, a title and one button that runs [Model.action].
 */
open class InfoDialog(private val activity: Activity, private val model: Model) {

    class Model(@DrawableRes val resId: Int, val labelTitle: String, val labelDesc: String, val labelButton: String, val action: () -> Unit)

    fun show() {
        AlertDialog.Builder(activity)
            .setIcon(model.resId)
            .setTitle(model.labelTitle)
            .setMessage(model.labelDesc)
            .setPositiveButton(model.labelButton) { _, _ -> model.action() }
            .show()
    }
}

/**
 * Why a permission is needed, with a button that leads to where it is given.
 */
class PermissionDialog(activity: Activity, config: Config) :
    InfoDialog(activity, Model(config.image, config.title, config.description, config.action, config.onAction)) {

    class Config(@DrawableRes val image: Int, val title: String, val description: String, val action: String, val onAction: () -> Unit)
}

/**
 * Why a permission is needed, with a button that leads to where it is given.
 */
class PermissionRationaleDialog(activity: Activity, options: Options) :
    InfoDialog(activity, Model(options.image, options.title, options.desc, options.buttonLabel, options.action)) {

    class Options(@DrawableRes val image: Int, val title: String, val desc: String, val buttonLabel: String, val action: () -> Unit)
}
