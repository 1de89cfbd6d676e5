package lib.core.base.navigation

import android.content.Context
import android.content.Intent
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.onboarding.activity.OnboardingActivity
import com.ixrozo.android.user.authorize.presentation.activity.LoginActivity

class MainNavigatorImpl : MainNavigator {

    override fun homeIntent(context: Context): Intent =
        HomeActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    override fun loginIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)

    override fun landingIntent(context: Context): Intent =
        OnboardingActivity.createIntent(context)
}
