package com.ixrozo.android.arch.extension

import android.net.Uri
import android.widget.ImageView

/** Shows a picture from the device (a file's path) in an image view. */
object ImageLoader {
    fun load(view: ImageView, path: String) = view.setImageURI(Uri.parse(path))
}
