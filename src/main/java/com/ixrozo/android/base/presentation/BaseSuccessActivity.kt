package com.ixrozo.android.base.presentation

import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.ixrozo.android.R

/**
 * A screen that tells that something went through: an animation, a title, a message and one
 * button, in a column (ll_container) that a screen may put more views into, after its first child.
 * The members come under the names that the screens override.
 */
abstract class BaseSuccessActivity : AppCompatActivity() {

    open fun getHeaderTitle(): String = ""

    open fun getStatusTitle(): String = getHeaderTitle()

    open fun titleText(): String = getStatusTitle()

    open fun getHeading(): String = titleText()

    open fun getTitleText(): String = getHeading()

    open fun descriptionText(): String = ""

    open fun messageText(): String = descriptionText()

    open fun getMessage(): String = messageText()

    open fun getDescription(): String = getMessage()

    open fun animationFileName(): String = ""

    open fun getLottieFile(): String = animationFileName()

    open fun animationAsset(): String = getLottieFile()

    open fun getLottieAsset(): String = animationAsset()

    open fun getAnimationAsset(): String = getLottieAsset()

    open fun getAnimationFile(): String = getAnimationAsset()

    /**
     * A way on to more help; with a text, the button offers it instead of closing.
     */
    open fun needHelpAction(): Pair<String?, () -> Unit> = null to {}

    open fun actionButton(): Pair<String, () -> Unit>? = null

    open fun getButton(): Pair<String, () -> Unit> = actionButton() ?:
        needHelpAction().let { (text, action) -> if (text != null) text to action else getString(android.R.string.ok) to { finish() } }

    open fun getActionButton(): Pair<String, () -> Unit> = getButton()

    open fun getPrimaryButton(): Pair<String, () -> Unit> = getActionButton()

    open fun getPrimaryAction(): Pair<String, () -> Unit> = getPrimaryButton()

    /** Puts [layout] into the column, under the title and message. */
    fun setContentLayout(@LayoutRes layout: Int) {
        val column = findViewById<ViewGroup>(R.id.ll_container)
        column.addView(layoutInflater.inflate(layout, column, false), 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        findViewById<LottieAnimationView>(R.id.lav_success).run {
            setAnimation(getAnimationFile())
            playAnimation()
        }
        findViewById<TextView>(R.id.tv_success_title).text = getTitleText()
        findViewById<TextView>(R.id.tv_success_description).text = getDescription()
        val (text, action) = getPrimaryAction()
        findViewById<Button>(R.id.btn_success_action).run {
            this.text = text
            setOnClickListener { action() }
        }
    }
}
