package lib.core.base.navigation

import android.app.Activity
import android.content.Context
import com.ixrozo.android.user.account.activity.VerifyPasswordActivity
import com.ixrozo.android.user.authorize.presentation.activity.LoginActivity
import android.content.Intent
import android.widget.Toast
import com.ixrozo.android.loan.activity.LoanMutationActivity
import core.module.main.loan.model.LoanDashboardViewEntity
import shared.core.app.viewmodel.model.LoanDetail
import com.ixrozo.android.agent.activity.AgentLevelLandingActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.pricelist.activity.PriceListActivity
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

    override fun createHomeIntent(context: Context): Intent =
        HomeActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    override fun createVerificationDocumentIntent(context: Context, verificationCode: String, title: String): Intent =
        screen(context, "verification.activity.VerificationDocumentActivity")
            .putExtra("VERIFICATION_CODE", verificationCode)
            .putExtra("TITLE", title)

    override fun createVerificationOtpIntent(context: Context, verificationCode: String): Intent =
        screen(context, "verification.activity.VerificationOtpActivity")
            .putExtra("EXTRA_VERIFICATION_CODE", verificationCode)

    override fun open(activity: Activity): Intent =
        LoanMutationActivity.createIntent(activity).also { activity.startActivity(it) }

    override fun openWith(activity: Activity, detail: LoanDetail, isResubscribed: Boolean): Intent =
        screen(activity, "loan.activity.LoanPaymentUnsubscribeActivity")
            .putExtra("EXTRA_LOAN_DASHBOARD_VIEW_ENTITY", LoanDashboardViewEntity(
                detail.loanId, detail.name, detail.dueDate, detail.delayDays, detail.provider, detail.planId,
                detail.totalUsage, detail.adminFee, detail.totalPenalty
            ))
            .putExtra("EXTRA_IS_RESUBSCRIBED", isResubscribed)

    override fun getLoanSurveyIntent(context: Context, code: String?, title: String, providerId: String?): Intent =
        screen(context, "loan.activity.LoanDocumentActivity")
            .putExtra("SURVEY_CODE", code)
            .putExtra("TITLE", title)
            .putExtra("PROVIDER_ID", providerId)

    override fun showMessage(context: Context, message: String) =
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    override fun createLoginIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)

    override fun nextScreenIntent(context: Context): Intent = createIntent(context)

    override fun changePasswordIntent(activity: Activity, phoneVerificationId: String?, password: String): Intent =
        VerifyPasswordActivity.createIntent(activity, phoneVerificationId.orEmpty(), password)

    override fun createDebitCardsIntent(context: Context): Intent = screen(context, "recharge.oneklik.activity.OneKlikCardsActivity")

    override fun createPriceListIntent(context: Context, productType: String?): Intent =
        PriceListActivity.createIntent(context, productType.orEmpty())

    override fun openAboutPremium(activity: Activity, level: String) =
        activity.startActivity(AgentLevelLandingActivity.createIntent(activity, level))

    override fun lihatDanaPage(activity: Activity): Intent = createRechargeIntent(activity)

    override fun unlockFeaturePage(activity: Activity): Intent = AgentLevelLandingActivity.createIntent(activity, "premium")

    override fun backPressedPage(activity: Activity): Intent = createBackIntent(activity, 0)

    private fun screen(context: Context, name: String): Intent =
        Intent().setClassName(context, "com.ixrozo.android.$name")
}
