/*
 * A horizontal strip that shows operator logos loaded by Glide from a list of image sources, with
 * a label shown only when there is at least one logo. Each setImages call rebuilds the whole
 * strip.
 */
package com.ixrozo.android.recharge.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixrozo.android.R
import kotlinx.android.synthetic.main.custom_view_operator_available.view.*
import com.bumptech.glide.Glide
import shared.core.ui.ext.ViewUtils

class RechargeOperatorAvailableListCustomView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        ViewUtils.inflate(this, R.layout.custom_view_operator_available, true)
    }

    fun setImages(images: List<String>) {
        // Old logos are removed first so repeated calls never accumulate images.
        linear_layout_operator_image_list.removeAllViews()

        for (img in images) {
            val image = ImageView(context)
            val imageParams = LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
            imageParams.setMargins(0, 0, 15, 0)
            image.layoutParams = imageParams
            // Width and height are set on the params object just assigned, giving each logo a
            // fixed 50 by 50 pixel box with a 15 pixel right margin.
            image.layoutParams.width = 50
            image.layoutParams.height = 50
            Glide.with(context).load(img).into(image)
            linear_layout_operator_image_list.addView(image)
        }
        if (images.isNotEmpty()) text_view_label.visibility = View.VISIBLE
        else text_view_label.visibility = View.GONE
    }
}
