/*
 * Gathers the subclass's four answers into one LottieViewEntity and binds it to activity_blocked's
 * views in onCreate. The entity is built lazily, on its first read during onCreate. The animation
 * is set to repeat without end before it starts.
 */
package com.ixrozo.android.base.presentation

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixrozo.android.R
import com.ixrozo.android.base.LottieActivity

/**
 * A full-screen notice that the account can't be used: a looping animation, a title, a text and
 * one button, all given by the subclass.
 */
abstract class BlockedActivity : AppCompatActivity() {

    abstract fun getLottieFile(): String

    abstract fun getSubTitle(): String

    abstract fun getTitleText(): String

    abstract fun getButtonAndAction(): Pair<String, () -> Unit>

    /**
     * Lazy, so the abstract getters run only after construction, once the subclass's own fields
     * are set. getButtonAndAction is asked once, and its action is wrapped in a new lambda.
     */
    protected val entity: LottieActivity.LottieViewEntity by lazy {
        val (buttonText, action) = getButtonAndAction()
        LottieActivity.LottieViewEntity(
            javaClass.simpleName, getLottieFile(), getTitleText(), getSubTitle(), buttonText, { action() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked)
        findViewById<LottieAnimationView>(R.id.lottieView).run {
            setAnimation(entity.lottieFile)
            // INFINITE makes the animation loop for as long as the view plays it.
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
        findViewById<TextView>(R.id.titleView).text = entity.title
        findViewById<TextView>(R.id.subTitleView).text = entity.subTitle
        findViewById<Button>(R.id.button).run {
            text = entity.buttonText
            setOnClickListener(entity.onButtonClick)
        }
    }
}
