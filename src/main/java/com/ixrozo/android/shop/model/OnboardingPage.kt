package com.ixrozo.android.shop.model

import androidx.annotation.DrawableRes

/** A page of the shop's introduction: its pictures, a title and a description. */
data class OnboardingPage(
    @DrawableRes val topBg: Int, @DrawableRes val illustration: Int, @DrawableRes val bottomBg: Int, val title: String, val description: String
)
