package com.ixrozo.android.base.presentation

import com.ixrozo.android.base.presentation.lottie.BaseActivity

/**
 * The status screen after an account change: its animation, title, text and one action.
 */
abstract class BaseChangeResultActivity : BaseActivity() {

    abstract fun getDescription(): String

    abstract fun getAnimationFile(): String

    abstract fun getButtonAction(): Pair<String, () -> Unit>

    override fun getSubtitle() = getDescription()

    override fun getAnimationAsset() = getAnimationFile()

    override fun getPrimaryAction() = getButtonAction()
}
