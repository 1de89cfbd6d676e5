package com.ixrozo.android.widget.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.ixrozo.android.base.presentation.BitmapShareHelper

/**
 * Shares an image with a text, through the app that the user chooses.
 */
class ShareDialog(private val activity: Activity, private val config: Config) {

    class Config(val mimeType: String, val text: String, val bitmap: Bitmap)

    fun show() = activity.startActivity(
        Intent.createChooser(BitmapShareHelper.shareIntent(activity, config.bitmap, config.text, config.mimeType), "Bagikan")
    )
}
