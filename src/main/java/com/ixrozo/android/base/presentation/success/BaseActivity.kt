package com.ixrozo.android.base.presentation.success

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixrozo.android.R

/**
 * A screen that tells that something went through: an animation, a title, a message and, when
 * [actionButton] gives one, a button. Its layout's lytParent holds them, so a screen can add views.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun title(): String

    abstract fun message(): String

    abstract fun animationAsset(): String

    open fun actionButton(): Pair<String, () -> Unit>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_success)
        findViewById<LottieAnimationView>(R.id.lottie_success).run {
            setAnimation(animationAsset())
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
        findViewById<TextView>(R.id.tv_success_title).text = title()
        findViewById<TextView>(R.id.tv_success_message).text = message()
        findViewById<Button>(R.id.btn_success_action).run {
            val action = actionButton()
            visibility = if (action == null) android.view.View.GONE else android.view.View.VISIBLE
            text = action?.first
            setOnClickListener { action?.second?.invoke() }
        }
    }
}
