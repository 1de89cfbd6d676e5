/*
 * Builds a status screen in onCreate from four abstract getters: the Lottie asset, the title, the
 * subtitle, and a label with an action for the one button.
 */
package com.ixrozo.android.base.presentation.lottie

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.ixrozo.android.R

/**
 * A full-screen status screen: a looping animation, a title, a text and one action.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getHeaderTitle(): String

    abstract fun getSubtitle(): String

    abstract fun getAnimationAsset(): String

    abstract fun getPrimaryAction(): Pair<String, () -> Unit>

    /**
     * The getters run once here, right after the layout is set. A subclass must have their values
     * ready by then, and later changes never reach the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottie_status)
        findViewById<LottieAnimationView>(R.id.lottie_status).setAnimation(getAnimationAsset())
        findViewById<TextView>(R.id.tv_status_title).text = getHeaderTitle()
        findViewById<TextView>(R.id.tv_status_subtitle).text = getSubtitle()
        val (label, action) = getPrimaryAction()
        findViewById<Button>(R.id.btn_status_action).apply {
            text = label
            setOnClickListener { action() }
        }
    }
}
