/*
 * Shows a device file in an ImageView: ImageLoader parses the path as a URI.
 */
package com.ixrozo.android.arch.ext

import android.widget.ImageView
import com.ixrozo.android.arch.extension.ImageLoader

fun ImageView.loadImage(path: String) = ImageLoader.load(this, path)
