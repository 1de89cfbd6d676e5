package com.ixrozo.android.base.presentation

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.ixrozo.android.R

/**
 * A screen that tells the agent why something is locked, with an animation, a title, a
 * description and one button that leads to what unlocks it.
 */
abstract class BaseLockedActivity : AppCompatActivity() {

    abstract fun getDescription(): String

    abstract fun getLockTitle(): String

    abstract fun getButtonAction(): Pair<String, () -> Unit>

    abstract fun getAnimationFile(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottie_base)
        findViewById<LottieAnimationView>(R.id.lottieView).setAnimation(getAnimationFile())
        findViewById<TextView>(R.id.titleView).text = getLockTitle()
        findViewById<TextView>(R.id.subTitleView).text = getDescription()
        val (text, action) = getButtonAction()
        findViewById<Button>(R.id.actionButton).run {
            this.text = text
            setOnClickListener { action() }
        }
    }
}
