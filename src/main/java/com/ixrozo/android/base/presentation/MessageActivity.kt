package com.ixrozo.android.base.presentation

import com.ixrozo.android.base.presentation.lottie.BaseActivity

/**
 * A full-screen message with an animation and one closing action, under the names that the
 * message screens give them.
 */
abstract class MessageActivity : BaseActivity() {

    abstract fun getMessageTitle(): String

    abstract fun getDescription(): String

    abstract fun getCloseAction(): Pair<String, () -> Unit>

    override fun getHeaderTitle() = getMessageTitle()

    override fun getSubtitle() = getDescription()

    override fun getPrimaryAction() = getCloseAction()
}
