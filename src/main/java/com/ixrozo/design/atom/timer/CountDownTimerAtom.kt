/*
 * Shows a countdown as three separate text fields for hours, minutes and seconds, filled from
 * strings the caller has already formatted; nothing here ticks or computes time.
 */
package com.ixrozo.design.atom.timer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import n.j.c.c.ViewUtils
import n.j.f.R

class CountDownTimerAtom @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0):
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Runs before the field initializers below, so the hour, minute and second views exist in the
     * inflated layout when they are looked up.
     */
    init {
        ViewUtils.inflate(this, R.layout.count_down_timer_atom, true)
    }

    private val hourText: TextView = findViewById(R.id.tv_hour)
    private val minuteText: TextView = findViewById(R.id.tv_minute)
    private val secondText: TextView = findViewById(R.id.tv_second)

    private fun setCountdownHour(hour: String){ hourText.text = hour }
    private fun setCountdownMinute(minute: String) { minuteText.text = minute }
    private fun setCountdownSecond(second: String) { secondText.text = second }

    fun setCountdownTime(hour: String, minute: String, second: String) {
        setCountdownHour(hour)
        setCountdownMinute(minute)
        setCountdownSecond(second)
    }
}
