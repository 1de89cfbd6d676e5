/*
 * Shows a three-page onboarding carousel for the Send feature and a single action button whose
 * label and behaviour depend on the boolean ALLOW extra. The pages auto-scroll in an endless loop
 * with a custom dot indicator. When allowed, the button opens SendMainActivity, and otherwise it
 * just closes this screen.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.common.core.view.pager.ScalePageTransformer
import com.ixrozo.android.R
import com.ixrozo.android.shop.model.OnboardingPage
import com.ixrozo.design.component.ultraviewpager.UltraViewPager

class SendOnboardingActivity : AppCompatActivity() {

    companion object {
        /**
         * Both the button label and the click action read this extra, so callers must set it to
         * give access to the main screen.
         */
        fun createIntent(context: Context, isAllowed: Boolean) =
            Intent(context, SendOnboardingActivity::class.java).putExtra("ALLOW", isAllowed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_onboarding)

        val pages = listOf(
            OnboardingPage(bgTop = R.drawable.send_onboard_bg_top_1, image = R.drawable.send_onboard_ill_1, bgBot = R.drawable.send_onboard_bg_bot_1, title = "Bisnis Logistik Tanpa Modal", message = "Sekarang Anda bisa menjadi agen logistik\ndengan satu aplikasi."),
            OnboardingPage(bgTop = R.drawable.send_onboard_bg_top_2, image = R.drawable.send_onboard_ill_2, bgBot = R.drawable.send_onboard_bg_bot_2, title = "Mudah dan Praktis", message = "Rasakan setiap kemudahan pengiriman\npaket hingga sampai ke tujuan."),
            OnboardingPage(bgTop = R.drawable.send_onboard_bg_top_3, image = R.drawable.send_onboard_ill_3, bgBot = R.drawable.send_onboard_bg_bot_3, title = "Dapatkan Komisi Transaksi", message = "Nikmati penghasilan tambahan dari setiap\ntransaksi yang dilakukan.")
        )

        // A missing extra counts as false, giving the "wait for more info" label.
        if(intent.getBooleanExtra("ALLOW", false))
            findViewById<TextView>(R.id.tv_action)?.text = "MULAI"
        else
            findViewById<TextView>(R.id.tv_action)?.text = "NANTIKAN INFO SELANJUTNYA"

        val adapter = OnboardingPagerAdapter(pages)
        // The safe call skips all carousel setup if the view is not found in the layout.
        findViewById<UltraViewPager>(R.id.ultra_view_pager)?.let {
            it.setAdapter(adapter)
            // The selected dot is filled blue and the others are transparent with a 2-pixel blue
            // stroke, so inactive dots show as outlines. The 5dp radius is turned into pixels for
            // the screen density; at density 2.0 it becomes 10 px. The bottom margin of 30 is
            // passed in raw units, not converted from dp.
            it.initIndicator()
                .setFocusColor(ContextCompat.getColor(it.context, R.color.blue))
                .setNormalColor(ContextCompat.getColor(it.context, R.color.transparent))
                .setStrokeColor(ContextCompat.getColor(it.context, R.color.blue))
                .setStrokeWidth(2)
                .setRadius(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5f,
                        it.resources.displayMetrics
                    ).toInt()
                )
                .setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                .setMargin(0, 0, 0, 30)
                .build()
            it.setPageTransformer(false, ScalePageTransformer())
            // Looping means a swipe past the third page wraps back to the first.
            it.setInfiniteLoop(true)
            it.setSwipeScrollFactor(2.0)
            it.setAutoScrollFactor(5.0)
            it.setOnPageChangeListener(PageChangeListener())
        }

        // ALLOW is read again at click time. The main screen is started without finishing this
        // one, so back returns to the onboarding.
        findViewById<TextView>(R.id.tv_action)?.setOnClickListener {
            if(intent.getBooleanExtra("ALLOW", false)) {
                startActivity(SendMainActivity.createIntent(this))
            } else {
                finish()
            }
        }
    }

    /**
     * All three callbacks are empty, so page changes cause no reaction here.
     */
    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
        }
    }
}
