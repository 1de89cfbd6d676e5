package shared.core.ui.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * View building for the custom views: their layouts inflated into themselves.
 */
object ViewUtils {

    fun inflate(parent: ViewGroup, @LayoutRes layoutRes: Int, attach: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, attach)
}
