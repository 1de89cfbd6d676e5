/*
 * Adds timeline line and circle views to a PrizeComponent. The constructor inserts the timeline
 * layout as the first child and adjusts the arrow's margins. The colour overrides tint the top
 * line, bottom line and circle before handing on to the superclass. Every view lookup goes through
 * findViewCached, which keeps found views in a map created on first use, and setPrize also sets
 * horizontal margins on the content view.
 */
package com.ixrozo.design.component

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixrozo.design.R

class PrizeComponentWithTimeLine @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : PrizeComponent(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View>? = null

    init {
        // Index 0 makes the timeline layout the first child, drawn before any children already
        // present.
        addView(View.inflate(context, R.layout.view_inner_displaying_prize_timeline_wrapper, null), 0)

        // The non-null cast throws if iv_arrow is missing. Margins change only when its params are
        // RelativeLayout params, and the negative bottom margin reduces the space below the arrow
        // by twice_small_space.
        val ivArrow = findViewCached(R.id.iv_arrow) as ImageView
        val lp = ivArrow.layoutParams as? RelativeLayout.LayoutParams
        lp?.setMargins(0, resources.getDimensionPixelSize(R.dimen.twice_extra_large_space), 0, -resources.getDimensionPixelSize(R.dimen.twice_small_space))
    }

    /**
     * The top line gets secondary_color_new and the bottom line secondary_color, while the
     * circle's tint is left as it is.
     */
    override fun resetColors() {
        findViewCached(R.id.viewTopLine)?.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_color_new))
        findViewCached(R.id.viewBottomLine)?.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_color))

        super.resetColors()
    }

    override fun applyPrimaryColors() {
        findViewCached(R.id.viewTopLine)?.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_color_new))
        findViewCached(R.id.viewBottomLine)?.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_color_new))

        val ivRound = findViewCached(R.id.ivRoundTimelineCircle) as ImageView?
        if (ivRound != null) {
            ivRound.drawable?.setColorFilter(ContextCompat.getColor(context, R.color.secondary_color_new), PorterDuff.Mode.SRC_ATOP)
        }

        super.applyPrimaryColors()
    }

    override fun applyAccentColors() {
        findViewCached(R.id.viewTopLine)?.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_color))
        findViewCached(R.id.viewBottomLine)?.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_color))

        val ivRound = findViewCached(R.id.ivRoundTimelineCircle) as ImageView?
        if (ivRound != null) {
            ivRound.drawable?.setColorFilter(ContextCompat.getColor(context, R.color.secondary_color), PorterDuff.Mode.SRC_ATOP)
        }

        super.applyAccentColors()
    }

    /**
     * INVISIBLE hides the bottom line but keeps its space, so the rest of the layout does not
     * shift.
     */
    fun setPrizeTypeHideSecondary(prizeType: PrizeComponent.PrizeStatusType) {
        setPrizeType(prizeType)

        val viewBottomLine = findViewCached(R.id.viewBottomLine)
        viewBottomLine?.visibility = View.INVISIBLE
    }

    /**
     * Same as above, but for the top line.
     */
    fun setPrizeTypeHidePrimary(prizeType: PrizeComponent.PrizeStatusType) {
        setPrizeType(prizeType)

        val viewTopLine = findViewCached(R.id.viewTopLine)
        viewTopLine?.visibility = View.INVISIBLE
    }

    override fun setPrize(prizeType: PrizeComponent.PrizeStatusType) {
        super.setPrize(prizeType)

        // Both casts throw if ll_content is absent, is not a ConstraintLayout, or does not sit in
        // a RelativeLayout. The vertical margins are reset to zero on each call.
        val root = findViewCached(R.id.ll_content) as ConstraintLayout
        val lp = root.layoutParams as RelativeLayout.LayoutParams
        val marginHorizontal = resources.getDimensionPixelSize(R.dimen.medium_space)
        lp.setMargins(marginHorizontal, 0, marginHorizontal, 0)
    }

    // Looks views up by id once and keeps them for later calls
    private fun findViewCached(id: Int): View? {
        // The map is created lazily, so a call made before this class's initializers run still
        // works; the null initializer would then drop whatever that call cached.
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        // getOrPut treats a stored null as absent, so an id that is not found is searched again on
        // each later call.
        return (viewCache ?: return null).getOrPut(id) { findViewById(id) }
    }
}
