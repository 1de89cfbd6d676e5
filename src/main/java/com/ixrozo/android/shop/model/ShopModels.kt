package com.ixrozo.android.shop.model

import androidx.annotation.DrawableRes

/** One page of an onboarding pager: its top and bottom backgrounds, its picture and its texts. */
data class OnboardingPage(
    @DrawableRes val bgTop: Int,
    @DrawableRes val image: Int,
    @DrawableRes val bgBot: Int,
    val title: String,
    val message: String
)
