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

    /** A share of [bitmap] with a title and a text ([texts]) and a link ([url]). */
    class Options(val texts: Pair<String, String>, val mimeType: String, val url: String, val bitmap: Bitmap?)

    constructor(activity: Activity, options: Options) :
        this(activity, Config(options.mimeType, "${options.texts.first}\n${options.texts.second}\n${options.url}", options.bitmap!!))

    fun show() = activity.startActivity(
        Intent.createChooser(BitmapShareHelper.shareIntent(activity, config.bitmap, config.text, config.mimeType), "Bagikan")
    )
}
