package com.ixrozo.design.atom.input

import android.text.InputType
import android.text.method.KeyListener
import android.text.method.NumberKeyListener

/** Lets only the given characters be typed or pasted, with the text keyboard shown. */
class AllowedCharsKeyListener private constructor(private val allowed: CharArray) : NumberKeyListener() {

    override fun getAcceptedChars() = allowed

    override fun getInputType() = InputType.TYPE_CLASS_TEXT

    companion object {
        fun create(allowed: String): KeyListener = AllowedCharsKeyListener(allowed.toCharArray())
    }
}
