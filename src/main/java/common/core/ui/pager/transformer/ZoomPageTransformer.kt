package common.core.ui.pager.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Pages shrink and fade a little as they slide away from the middle. */
class ZoomPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 1f - 0.15f * minOf(1f, Math.abs(position))
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - 0.5f * minOf(1f, Math.abs(position))
    }
}
