package lib.core.base.navigation

import android.content.Context
import android.content.Intent
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.webview.BaseWebViewActivity

/**
 * The verification steps are not in the build yet: they are named by class (with the extras their
 * createIntent sets), so that this is the one place to change when they come in.
 */
class RouterNavigator : RechargeViewModel {

    override fun createWebIntent(context: Context, title: String, url: String): Intent =
        BaseWebViewActivity.createIntent(context, title, url)

    override fun createIntent(context: Context): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)

    override fun createRechargeIntent(context: Context): Intent = createBackIntent(context, 0)

    override fun createBackIntent(context: Context, directory: Int): Intent =
        HomeActivity.createIntent(context, directory)

    override fun createVerificationDocumentIntent(context: Context, verificationCode: String, title: String): Intent =
        screen(context, "verification.activity.VerificationDocumentActivity")
            .putExtra("VERIFICATION_CODE", verificationCode)
            .putExtra("TITLE", title)

    override fun createVerificationOtpIntent(context: Context, verificationCode: String): Intent =
        screen(context, "verification.activity.VerificationOtpActivity")
            .putExtra("EXTRA_VERIFICATION_CODE", verificationCode)

    private fun screen(context: Context, name: String): Intent =
        Intent().setClassName(context, "com.ixrozo.android.$name")
}
