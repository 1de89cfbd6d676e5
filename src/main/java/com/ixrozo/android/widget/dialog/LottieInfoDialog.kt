/*
 * Builds and shows an AlertDialog whose custom view is a looping Lottie animation, loaded by file
 * name from the assets, above the title and message. Its one positive button runs the config's
 * action, and the dialog then closes as AlertDialog buttons do.
 */
package com.ixrozo.android.widget.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * A message under an animation (an asset's Lottie file), with one button that runs [Config.action].
 */
class LottieInfoDialog(private val activity: Activity, private val config: Config) {

    class Config(val lottieFile: String, val title: String, val message: String, val button: String, val action: () -> Unit)

    fun show() {
        val animation = LottieAnimationView(activity).apply {
            setAnimation(config.lottieFile)
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
        AlertDialog.Builder(activity)
            .setView(animation)
            .setTitle(config.title)
            .setMessage(config.message)
            .setPositiveButton(config.button) { _, _ -> config.action() }
            .show()
    }
}
