/*
 * Multi-line text field with a live character counter and a " / max" label beside it. Construction
 * inflates the layout, applies the XML hint, length and line count, then attaches a watcher that
 * refreshes the counter after every edit. View lookups go through a small per-instance cache, so
 * repeated lookups by id don't search the hierarchy again.
 */
package com.ixrozo.design.component

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.shared.common.SimpleTextWatcher
import n.j.c.c.ViewUtils
import n.j.f.R

class LongFreeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        ViewUtils.inflate(this, R.layout.long_free_edit_text_component, true)
        // Only fills the background when none came from XML or a style, so a caller-set background
        // wins.
        if (background == null) setBackgroundResource(R.drawable.border_full_rounded)

        val longEditText = findCachedViewById(R.id.et_input) as EditText

        attrs?.let { attr ->
            val styledAttributes: TypedArray = context.obtainStyledAttributes(
                attr,
                R.styleable.LongFreeEditText
            )

            try {
                val hint = styledAttributes.getString(R.styleable.LongFreeEditText_hint)
                val maxLength = styledAttributes.getInteger(R.styleable.LongFreeEditText_maxLength, 0)
                // Falls back to 6 lines when the attribute is absent; a value of 1 or less
                // switches to single-line mode instead.
                val minLine = styledAttributes.getInteger(R.styleable.LongFreeEditText_lines, 6)

                hint?.let { setHint(it) }
                setMaxLength(maxLength)

                if (minLine > 1) {
                    longEditText.setLines(minLine)
                } else {
                    longEditText.setSingleLine(true)
                }

            } finally {
                styledAttributes.recycle()
            }

        }

        (findCachedViewById(R.id.et_input) as EditText).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateCounter(s.toString())
            }
        })
    }

    /**
     * Shows the raw length and turns red above 250 characters, so 251 is red and 250 is grey,
     * whatever the configured maximum is.
     */
    fun updateCounter(str: String) {
        (findCachedViewById(R.id.tv_status) as TextView).text = "${str.length}"
        (findCachedViewById(R.id.tv_status) as TextView).setTextColor(
            ContextCompat.getColor(context, if (str.length > 250) R.color.red else R.color.grey_8)
        )
    }

    fun setHint(hint: String) {
        (findCachedViewById(R.id.et_input) as EditText).hint = hint
    }

    /**
     * Replaces all existing input filters with a single length filter.
     */
    fun setMaxLength(maxLength: Int) {
        (findCachedViewById(R.id.et_input) as EditText).filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(maxLength)
        )
        (findCachedViewById(R.id.tv_label_status) as TextView).text = """ / $maxLength"""
    }

    val longEditText: EditText by lazy {
        findCachedViewById(R.id.et_input) as EditText
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Ids that resolve are memoized; a missing id returns null and is searched for again on the
     * next call.
     */
    internal fun findCachedViewById(id: Int): View? = viewCache.orCreate()[id] ?: findViewById<View>(id)?.also { viewCache.orCreate()[id] = it }
    private inline fun HashMap<Int, View>?.orCreate(): HashMap<Int, View> = this ?: HashMap<Int, View>().also { viewCache = it }
}
