/*
 * Two full-screen fragments: one shows a failure with a single button, the other only shows a
 * loading layout. FullErrorFragment fills the error-state layout from a Config given to
 * newInstance.
 */
package com.ixrozo.android.arch.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.ErrorScope

/** A whole screen that says what went wrong, with one button. */
class FullErrorFragment : Fragment(R.layout.layout_state_error) {

    /**
     * Kept only in this field, not in arguments; a fragment built without newInstance has none,
     * and its view keeps the layout's own text.
     */
    private var config: ErrorScope.Config? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val config = config ?: return
        // The title and description share one text view, separated by a line break.
        view.findViewById<TextView>(R.id.tv_state_error).text = "${config.title}\n${config.description}"
        view.findViewById<Button>(R.id.btn_state_retry).run {
            text = config.buttonText
            setOnClickListener { config.onClick() }
        }
    }

    companion object {
        fun newInstance(config: ErrorScope.Config) = FullErrorFragment().apply { this.config = config }
    }
}

/** A whole screen that says something is loading. */
class IxrozoLoadingFragment : Fragment(R.layout.layout_loading_default_detail) {
    companion object {
        fun newInstance() = IxrozoLoadingFragment()
    }
}
