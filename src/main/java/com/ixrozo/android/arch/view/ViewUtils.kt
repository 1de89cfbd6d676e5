/*
 * Replaces whatever the container holds with one inflated panel and then makes the container
 * visible. hide only sets a view to GONE and leaves the panel inside, so the next showError starts
 * by clearing the group again.
 */
package com.ixrozo.android.arch.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.ixrozo.android.R

/**
 * A full error over a container: a picture, a title, a message and one button.
 */
object ViewUtils {

    fun showError(group: ViewGroup, @DrawableRes imageRes: Int, title: String, message: String, buttonTitle2nd: Pair<String, (View) -> Unit>) {
        // Clearing first keeps repeated calls from stacking panels in the same container.
        group.removeAllViews()
        // With attachToRoot true, inflate returns the group itself, so the lookups in run search
        // the whole group.
        LayoutInflater.from(group.context).inflate(R.layout.bottom_sheet_dialog_permission_relationale, group, true).run {
            findViewById<ImageView>(R.id.ivImage).setImageResource(imageRes)
            findViewById<TextView>(R.id.tvTitle).text = title
            findViewById<TextView>(R.id.tvActionDescription).text = message
            findViewById<Button>(R.id.btnAction).run {
                text = buttonTitle2nd.first
                setOnClickListener(buttonTitle2nd.second)
            }
            // The layout's close button is hidden, leaving the action from buttonTitle2nd on the
            // panel.
            findViewById<View>(R.id.btnClose).visibility = View.GONE
        }
        group.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
