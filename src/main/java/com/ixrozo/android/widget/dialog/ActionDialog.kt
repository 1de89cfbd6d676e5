/*
 * Fills its icon, texts and button from Param in onCreate, after setContentView, because
 * findViewById finds nothing before the layout is set.
 */
package com.ixrozo.android.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.ixrozo.android.R

/**
 * A dialog with an illustration, a title, a text and one action, which closes it.
 */
class ActionDialog(context: Context, private val param: Param) : Dialog(context) {

    class Param(@DrawableRes val icon: Int, val title: String, val subtitle: String, val buttonRight: String, val clickRight: () -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_action)
        findViewById<ImageView>(R.id.iv_dialog_icon).setImageResource(param.icon)
        findViewById<TextView>(R.id.tv_dialog_title).text = param.title
        findViewById<TextView>(R.id.tv_dialog_subtitle).text = param.subtitle
        findViewById<Button>(R.id.btn_dialog_action).run {
            text = param.buttonRight
            setOnClickListener {
                // Dismissed first, so clickRight runs with the dialog already closed; a back press
                // or outside tap closes it without running clickRight.
                dismiss()
                param.clickRight()
            }
        }
    }
}
