/*
 * Implements MainNavigator by handing each request to the target screen's own intent factory or
 * start method, so callers never name the account, login or home screens. Most methods only build
 * an Intent for the caller to start, while verifyAccount and verifyAction start their screen and
 * report back through a callback. The two home intents differ only in flags, and those flags
 * decide what stays in the task under home.
 */
package lib.core.base.navigation

import android.app.Activity
import android.content.Context
import app.feature.common.helper.ActivityHelperManagement
import com.ixrozo.android.pin.activity.ChangeUserPinActivity
import com.ixrozo.android.user.account.activity.ChangePasswordAccountActivity
import com.ixrozo.android.user.account.activity.ChangeProfileEmailActivity
import com.ixrozo.android.user.account.activity.ChangeProfileNameActivity
import com.ixrozo.android.user.account.activity.OtpActivity
import com.ixrozo.android.user.account.activity.PasswordActivity
import com.ixrozo.android.user.authorize.presentation.activity.SuccessResetPasswordActivity
import android.content.Intent
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.onboarding.activity.OnboardingActivity
import com.ixrozo.android.user.authorize.presentation.activity.LoginActivity

class MainNavigatorImpl : MainNavigator {

    /**
     * NEW_TASK with CLEAR_TASK finishes every activity already in the task, so home becomes its
     * only screen and Back from it leaves the app.
     */
    override fun homeIntent(context: Context): Intent =
        HomeActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    override fun loginIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)

    override fun landingIntent(context: Context): Intent =
        OnboardingActivity.createIntent(context)

    /**
     * The activity must implement ActivityHelperManagement, because this cast throws
     * ClassCastException for any other Activity.
     */
    override fun verifyAccount(activity: Activity, onVerified: (String) -> Unit) =
        PasswordActivity.start(activity as ActivityHelperManagement, onVerified)

    override fun verifyAction(activity: Activity, type: String, onVerified: (String) -> Unit) =
        OtpActivity.start(activity, type, onVerified)

    override fun manageProfileIntent(context: Context, passwordVerificationId: String): Intent =
        ChangeProfileNameActivity.createIntent(context, passwordVerificationId)

    override fun manageEmailIntent(context: Context): Intent = ChangeProfileEmailActivity.createIntent(context)

    override fun managePasswordIntent(context: Context, phoneVerificationId: String): Intent =
        ChangePasswordAccountActivity.createIntent(context, phoneVerificationId)

    override fun managePinIntent(context: Context, phoneVerificationId: String): Intent =
        ChangeUserPinActivity.createIntent(context, phoneVerificationId)

    override fun createPasswordIntent(context: Context, phone: String, password: String): Intent =
        SuccessResetPasswordActivity.createIntent(context, phone, password)

    /**
     * CLEAR_TOP with SINGLE_TOP means that if home is already in the task, the screens above it
     * are finished and that same instance gets the intent in onNewIntent instead of being
     * recreated. Otherwise a new home goes on top of the stack.
     */
    override fun backIntent(context: Context): Intent =
        HomeActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
}
