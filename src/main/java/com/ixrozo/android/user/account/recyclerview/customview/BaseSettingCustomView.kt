package com.ixrozo.android.user.account.recyclerview.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixrozo.android.R

/**
 * A settings row: its title (the settingTitle attribute) beside [linearLayout], where a kind of
 * row puts what it shows.
 */
open class BaseSettingCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val title: TextView

    val linearLayout: LinearLayout

    init {
        inflate(context, R.layout.custom_view_base_setting, this)
        title = findViewById(R.id.tv_setting_row_title)
        linearLayout = findViewById(R.id.ll_setting_row)
        context.obtainStyledAttributes(attrs, R.styleable.BaseSettingCustomView).run {
            title.text = getString(R.styleable.BaseSettingCustomView_settingTitle)
            recycle()
        }
    }

    /**
     * An active row's title is dark, an inactive one's grey.
     */
    fun setColorState(active: Boolean) =
        title.setTextColor(ContextCompat.getColor(context, if (active) android.R.color.black else android.R.color.darker_gray))
}
