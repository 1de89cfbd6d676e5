/*
 * Shows a payment's expiry date and counts down the hours, minutes and seconds left until it.
 * startCountdown cancels any running timer, writes the expiry date, builds a new CountDownTimer
 * for the gap between the two given times and starts it. Each tick splits the remaining
 * milliseconds into zero-padded parts and writes them to the three digit views. Only the latest
 * timer is kept in countDownTimer, so it is the only one that cancelCountdown or the next
 * startCountdown can stop.
 */
package com.ixrozo.android.order.common.widget.paymentremain

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.splitDateTime
import lib.android.core.view.inflateLayout as inflate
import org.joda.time.DateTime

class PaymentRemainCustomView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int,
) : CardView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Holds the timer from the last startCountdown call, or null before the first call.
     */
    private var countDownTimer: CountDownTimer? = null

    private val hourText: TextView
    private val minuteText: TextView
    private val secondText: TextView
    private val expiredDateText: TextView

    init {
        val view = this.inflate(R.layout.custom_payment_remain_view, true)
        hourText = view.findViewById(R.id.text_countdown_hour)
        minuteText = view.findViewById(R.id.text_countdown_minute)
        secondText = view.findViewById(R.id.text_countdown_second)
        expiredDateText = view.findViewById(R.id.text_expired_date)
    }

    private fun setCountdownHour(hour: String) {
        hourText.text = hour
    }

    private fun setCountdownMinute(minute: String) {
        minuteText.text = minute
    }

    private fun setCountdownSecond(second: String) {
        secondText.text = second
    }

    private fun setCountdownTimer(timer: Long) {
        // Ticks once per second over the given span in milliseconds, so the digits refresh about
        // once a second.
        countDownTimer = object : CountDownTimer(timer, 1000) {
            override fun onTick(millis: Long) {
                // Hours are taken modulo 24, so whole days are dropped. For example, 90,061,000 ms
                // (25 h 1 min 1 s) is shown as 01:01:01.
                val hour = String.format(
                    "%1\$02d", (millis / (1000 * 60 * 60) % 24)
                )
                val minute = String.format(
                    "%1\$02d", (millis / (1000 * 60) % 60)
                )
                val second = String.format(
                    "%1\$02d", (millis / 1000 % 60)
                )

                setCountdownHour(hour)
                setCountdownMinute(minute)
                setCountdownSecond(second)
            }

            override fun onFinish() {
            }

        }
    }

    private fun setPaymentExpiredDate(date: DateTime) {
        // Joins the date and time parts from splitDateTime with one space between them.
        // splitDateTime is called once for each part.
        expiredDateText.text =
            date.splitDateTime(context).first + " " + date.splitDateTime(context).second
    }

    fun cancelCountdown() {
        countDownTimer?.cancel()
    }

    fun startCountdown(timeExpired: DateTime, timeNow: DateTime) {
        // Stops the earlier timer first, so that two timers never write to the same digit views.
        countDownTimer?.cancel()
        setPaymentExpiredDate(timeExpired)
        // The remaining time is the difference in epoch milliseconds between the expiry time and
        // the supplied current time.
        setCountdownTimer(timeExpired.millis - timeNow.millis)
        countDownTimer?.start()
    }

}
