/*
 * Shows a tappable bottom-navigation item with an icon above a label, set up from XML attributes,
 * and reports its index to a listener when tapped. The constructor adds a ripple background,
 * inflates the child layout and reads the attributes. After that, setActivated alone changes the
 * look of the selected and unselected states.
 */
package com.ixrozo.android.home.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrozo.android.R
import lib.android.core.view.inflateLayout

open class BottomNavigationIcon(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    protected val imageView: ImageView
    protected val textView: TextView
    /**
     * Must be assigned before the first tap, because the click handler reads it without a check
     * and an unassigned value throws.
     */
    lateinit var listener: BottomNavigationListener
    protected var index: Int = 0
    private var activeIcon: Drawable? = null
    private var inactiveIcon: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        //background
        val value = TypedValue()
        // Resolves the theme's selectable-item background to a resource id, so taps show the
        // platform's pressed feedback.
        getContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        setBackgroundResource(value.resourceId)
        //view
        inflateLayout(R.layout.custom_view_bottom_navigation_icon, true)
        // Relies on the inflated layout putting the image first and the text second; reordering
        // that layout breaks these casts.
        imageView = getChildAt(0) as ImageView
        textView = getChildAt(1) as TextView
        //styleable
        if (attrs != null) {
            val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomNavigationIcon)
            try {
                // Styleable indices 3 and 0 are read as the active and inactive icons, and the
                // active one is shown at first.
                activeIcon = typedArray.getDrawable(3)
                inactiveIcon = typedArray.getDrawable(0)
                if (activeIcon != null) {
                    imageView.setImageDrawable(activeIcon)
                }
                textView.text = typedArray.getString(2)
                // Defaults to 0 when the attribute is absent, so several items without it would
                // report the same index.
                index = typedArray.getInt(1, 0)
            } finally {
                typedArray.recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setOnClickListener { listener.onItemClick(index) }
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        //text color
        val color = resources.getColor(
            when {
                activated -> R.color.blue
                else -> R.color.black54
            }
        )
        textView.setTextColor(color)
        //icon color
        if (inactiveIcon == null) {
            imageView.setColorFilter(color)
        } else {
            if (activeIcon != null && inactiveIcon != null) {
                imageView.setImageDrawable(
                    when {
                        activated -> activeIcon
                        else -> inactiveIcon
                    }
                )
            }
        }
    }
}
