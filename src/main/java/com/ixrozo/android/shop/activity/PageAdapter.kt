package com.ixrozo.android.shop.activity

/** The pages of the shop's introduction: the same pager as the sending onboarding's. */
typealias PageAdapter = com.ixrozo.android.send.activity.OnboardingPagerAdapter
