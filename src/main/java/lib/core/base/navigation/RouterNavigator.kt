/*
 * Implements the router by calling each target screen's own intent factory, mostly one call per
 * method, and it turns null strings into empty ones where a factory needs text. Many methods
 * delegate to others here (lihatDanaPage goes to createRechargeIntent, which goes to
 * createBackIntent with tab 0), so editing a base method moves every alias with it. Most methods
 * only return an Intent for the caller to start, but open, loadProvider, addCartFromPOS,
 * openAboutPremium and showMessage act at once. The two verification screens are named by string
 * through screen, so their class names and extra keys are checked only at run time.
 */
package lib.core.base.navigation

import android.app.Activity
import android.content.Context
import com.ixrozo.android.user.account.activity.VerifyPasswordActivity
import com.ixrozo.android.user.authorize.presentation.activity.LoginActivity
import android.content.Intent
import app.core.data.recharge.entity.Inquiry
import app.feature.shared.order.billing.presentation.model.BillingDetail
import com.ixrozo.android.recharge.inquiry.presentation.activity.CheckInquiryActivity
import com.ixrozo.android.order.billing.presentation.activity.BillingDetailActivity
import com.ixrozo.android.recharge.chip.model.ChipData
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipBalanceActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipPlansActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipSuccessUpdateActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipTapActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipTapBackHomeActivity
import android.widget.Toast
import com.ixrozo.android.loan.activity.LoanDocumentActivity
import com.ixrozo.android.loan.activity.LoanMutationActivity
import com.ixrozo.android.loan.activity.LoanTermsAndConditionActivity
import com.ixrozo.android.loan.activity.LoanPaymentUnsubscribeActivity
import core.module.main.loan.model.LoanDashboardViewEntity
import shared.core.app.viewmodel.model.LoanDetail
import com.ixrozo.android.agent.activity.AgentLevelLandingActivity
import com.ixrozo.android.verification.activity.VerificationActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.pricelist.activity.PriceListActivity
import shared.data.entity.order.model.OrderResponse
import com.ixrozo.android.recharge.oneklik.activity.OneKlikCardsActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpArticleActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpArticleFeedbackSuccessActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpHistoryActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpHistoryDetailActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpOrderListActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpRequestActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpSearchActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpCategoryActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpMainActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpQuestionActivity
import com.ixrozo.android.pos.form.activity.POSFormItemActivity
import com.ixrozo.android.pos.print.activity.POSPrintDeviceActivity
import com.ixrozo.android.pos.print.activity.POSPrintPreviewActivity
import com.ixrozo.android.pos.product.activity.POSOperatorPricePPOBActivity
import com.ixrozo.android.webview.BaseWebViewActivity
import shared.common.app.pos.data.entity.PosItemEntity

/**
 * The verification steps are not in the build yet: they are named by class (with the extras their
 * createIntent sets), so that this is the one place to change when they come in.
 */
class RouterNavigator : RechargeViewModel {

    /**
     * The title and url reach the web-view screen unchanged.
     */
    override fun createWebIntent(context: Context, title: String, url: String): Intent =
        BaseWebViewActivity.createIntent(context, title, url)

    /**
     * Builds an implicit MAIN/LAUNCHER intent limited to this app's package, so it resolves to
     * whichever activity the manifest marks as launcher rather than naming one. nextScreenIntent
     * reuses it.
     */
    override fun createIntent(context: Context): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)

    /**
     * Opens home on tab 0 with no flags. lihatDanaPage also ends here, so changing this moves
     * both.
     */
    override fun createRechargeIntent(context: Context): Intent = createBackIntent(context, 0)

    /**
     * Adds no flags, unlike createHomeIntent, so home opens on top of the current stack. The
     * interface's default directory of 0 applies to every call without that argument, since an
     * override cannot declare its own default.
     */
    override fun createBackIntent(context: Context, directory: Int): Intent =
        HomeActivity.createIntent(context, directory)

    /**
     * Opens the same screen with the same argument as intentToPaymentInstruction, so the two
     * change together if that screen's factory changes.
     */
    override fun createInstructionIntent(context: Context, instruction: core.shared.app.order.instruction.presentation.model.InstructionData): Intent =
        com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentInstructionActivity.createIntent(context, instruction)

    /**
     * The id passed to onVerified is what startPinSetup takes as phoneVerificationId, so these two
     * run in that order.
     */
    override fun fetchPinSetup(activity: Activity, type: String, onVerified: (String) -> Unit) =
        com.ixrozo.android.user.account.activity.OtpActivity.start(activity, type, onVerified)

    override fun startPinSetup(activity: Activity, phoneVerificationId: String, onDone: () -> Unit) =
        com.ixrozo.android.pin.activity.ChangeUserPinActivity.startChangeUserPin(activity, phoneVerificationId, onDone)

    override fun getNewOrderIntent(context: Context): Intent = com.ixrozo.android.shop.activity.ShopMainActivity.createIntent(context)

    /**
     * Clears the whole task so home is its only screen. getHomeIntent, toHome and mainMenuIntent
     * all resolve here.
     */
    override fun createHomeIntent(context: Context): Intent =
        HomeActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    /**
     * The toast shows while the intent is being built, not when home opens, so it appears even if
     * the caller never starts the returned intent.
     */
    override fun toHomeWithMessage(context: Context, message: String): Intent =
        createHomeIntent(context).also { showMessage(context, message) }

    override fun createIntent(context: Context, type: String, operator: String): Intent =
        RechargeEmoneyChipTapActivity.createIntent(context, type, operator, 0)

    override fun getTopUpIntent(context: Context, type: String, operatorCode: String, cardNo: String): Intent =
        RechargeEmoneyChipPlansActivity.createIntent(context, type, operatorCode, cardNo)

    override fun getCardBalanceIntent(context: Context, balance: Double, expireDate: String, cardNo: String): Intent =
        RechargeEmoneyChipBalanceActivity.newIntent(context, balance, expireDate, cardNo)

    /**
     * Bundles the three values into one ChipData for the success screen, passed in the order name,
     * cardNo, balance, which must follow ChipData's constructor.
     */
    override fun getUpdateBalanceIntent(context: Context, name: String, cardNo: String, balance: Double): Intent =
        RechargeEmoneyChipSuccessUpdateActivity.createIntent(context, ChipData(name, cardNo, balance))

    override fun toBalanceUpdate(context: Context, type: String, productCode: String, tab: Int): Intent =
        RechargeEmoneyChipTapBackHomeActivity.createIntent(context, type, productCode, tab)

    /**
     * The extra keys are plain strings with no compile-time check, so they must match exactly what
     * the document screen reads.
     */
    override fun createVerificationDocumentIntent(context: Context, verificationCode: String, title: String): Intent =
        screen(context, "verification.activity.VerificationDocumentActivity")
            .putExtra("VERIFICATION_CODE", verificationCode)
            .putExtra("TITLE", title)

    /**
     * This screen takes its code under EXTRA_VERIFICATION_CODE, not under the VERIFICATION_CODE
     * key used just above.
     */
    override fun createVerificationOtpIntent(context: Context, verificationCode: String): Intent =
        screen(context, "verification.activity.VerificationOtpActivity")
            .putExtra("EXTRA_VERIFICATION_CODE", verificationCode)

    /**
     * Starts the mutation screen itself and also returns the intent, so a caller that starts the
     * returned intent again opens the screen twice.
     */
    override fun open(activity: Activity): Intent =
        LoanMutationActivity.createIntent(activity).also { activity.startActivity(it) }

    /**
     * Copies the credit's fields one by one, by position, into the dashboard entity. Their order
     * must follow that entity's constructor, because swapping two fields of the same type would
     * still compile.
     */
    override fun openWith(activity: Activity, detail: LoanDetail, isResubscribed: Boolean): Intent =
        LoanPaymentUnsubscribeActivity.createIntent(activity, LoanDashboardViewEntity(
            detail.loanId, detail.name, detail.dueDate, detail.delayDays, detail.provider, detail.planId,
            detail.totalUsage, detail.adminFee, detail.totalPenalty
        ), isResubscribed)

    /**
     * A null code or provider id is sent on as an empty string.
     */
    override fun getLoanSurveyIntent(context: Context, code: String?, title: String, providerId: String?): Intent =
        LoanDocumentActivity.createIntent(context, code.orEmpty(), title, providerId.orEmpty())

    /**
     * The result comes back to this activity's onActivityResult under request code 10004, and the
     * caller must check for that code to read the acceptance.
     */
    override fun loadProvider(activity: Activity, providerId: String, isAgreementHidden: Boolean) =
        activity.startActivityForResult(LoanTermsAndConditionActivity.createIntent(activity, providerId, isAgreementHidden), 10004)

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread.
     */
    override fun showMessage(context: Context, message: String) =
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    override fun createLoginIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)

    override fun nextScreenIntent(context: Context): Intent = createIntent(context)

    /**
     * A null verification id is passed on as an empty string.
     */
    override fun changePasswordIntent(activity: Activity, phoneVerificationId: String?, password: String): Intent =
        VerifyPasswordActivity.createIntent(activity, phoneVerificationId.orEmpty(), password)

    override fun createDebitCardsIntent(context: Context): Intent = OneKlikCardsActivity.newIntent(context)

    /**
     * A null product type becomes an empty string. priceListIntent and createPricelistIntent both
     * land here.
     */
    override fun createPriceListIntent(context: Context, productType: String?): Intent =
        PriceListActivity.createIntent(context, productType.orEmpty())

    /**
     * Only the inquiry's id is sent, with null as the factory's second argument, so the
     * confirmation screen gets nothing else from the Inquiry.
     */
    override fun createCheckIntent(context: Context, inquiry: Inquiry): Intent =
        CheckInquiryActivity.createIntent(context, inquiry.id, null)

    override fun createInvoiceDetailClick(context: Context, detail: BillingDetail): Intent =
        BillingDetailActivity.createIntent(context, detail)

    /**
     * Opens the payment chooser by the order's id alone.
     */
    override fun orderDetailIntent(context: Context, order: OrderResponse, rechargeNo: String): Intent =
        OrderPaymentChooserActivity.createIntent(context, order.id)
    /**
     * Each help-center method below maps to one self-help screen's factory, some of them through
     * aliases.
     */
    override fun createHelpIntent(context: Context): Intent = SelfhelpMainActivity.createIntent(context)

    override fun createHelpSearchIntent(context: Context): Intent = SelfhelpSearchActivity.createIntent(context)

    override fun createHelpCategoryIntent(context: Context): Intent = SelfhelpCategoryActivity.createIntent(context)

    override fun createLastTransactionIntent(context: Context): Intent = SelfhelpHistoryActivity.createIntent(context)

    /**
     * The question screen takes the id before the slug, the reverse of this method's parameter
     * order.
     */
    override fun getArticleIntent(context: Context, slug: String, id: String): Intent =
        SelfhelpQuestionActivity.createIntent(context, id, slug)

    override fun createArticleIntent(context: Context, articleId: String, orderId: String, paymentCode: String): Intent =
        SelfhelpArticleActivity.createIntent(context, articleId, orderId, paymentCode)

    /**
     * Both names open the same feedback-success screen.
     */
    override fun voteSuccess(context: Context): Intent = createArticleFeedbackSuccessIntent(context)

    override fun createArticleFeedbackSuccessIntent(context: Context): Intent =
        SelfhelpArticleFeedbackSuccessActivity.createIntent(context)

    override fun contactUs(context: Context, optionId: String, title: String): Intent =
        SelfhelpOrderListActivity.createIntent(context, optionId, title)

    /**
     * Passes optionId as productType, title as productName and paymentCode as productCode, by
     * position, to createDetailIntent.
     */
    override fun contactUsWithOrder(context: Context, orderId: String, optionId: String, title: String, paymentCode: String): Intent =
        createDetailIntent(context, orderId, optionId, title, paymentCode)

    override fun createDetailIntent(context: Context, orderId: String, productType: String, productName: String, productCode: String): Intent =
        SelfhelpRequestActivity.createIntent(context, orderId, productType, productName, productCode)

    override fun getOrderDetailIntent(context: Context, orderId: String): Intent =
        SelfhelpHistoryDetailActivity.createIntent(context, orderId)

    override fun createChatIntent(context: Context, articleId: String, orderId: String, categoryId: String): Intent =
        createArticleIntent(context, articleId, orderId, "")

    /**
     * A null item becomes a new default PosItemEntity, and isCatalog is always true here. The form
     * is started at once, not returned.
     */
    override fun addCartFromPOS(activity: Activity, item: PosItemEntity?, isNewItem: Boolean) =
        activity.startActivity(POSFormItemActivity.createIntent(activity, item ?: PosItemEntity(), isCatalog = true, isNew = isNewItem))

    override fun createBluetoothPrintIntent(context: Context, orderId: Int): Intent = POSPrintDeviceActivity.newIntent(context, orderId)

    override fun createPrintReceiptIntent(context: Context, orderId: Int, address: String): Intent =
        POSPrintPreviewActivity.createIntent(context, orderId, address)

    override fun getRechargeIntent(context: Context, productName: String, code: String, name: String): Intent =
        POSOperatorPricePPOBActivity.createIntent(context, productName, code, name)

    /**
     * Starts the landing screen itself instead of returning its intent.
     */
    override fun openAboutPremium(activity: Activity, level: String) =
        activity.startActivity(AgentLevelLandingActivity.createIntent(activity, level))

    override fun getKycIntent(context: Context): Intent = VerificationActivity.createIntent(context)

    /**
     * Goes home through createRechargeIntent, so it follows any change made there.
     */
    override fun lihatDanaPage(activity: Activity): Intent = createRechargeIntent(activity)

    /**
     * Always opens the landing on the premium tab, whatever level the agent holds.
     */
    override fun unlockFeaturePage(activity: Activity): Intent = AgentLevelLandingActivity.createIntent(activity, "premium")

    /**
     * Same as createBackIntent with tab 0: home goes on top of the stack with no flags.
     */
    override fun backPressedPage(activity: Activity): Intent = createBackIntent(activity, 0)

    /**
     * The interface's resultIntent routes here as well.
     */
    override fun intentToOrderDetail(context: Context, orderId: String): Intent =
        com.ixrozo.android.order.detail.presentation.activity.OrderDetailActivity.newIntent(context, orderId)

    override fun intentToPaymentInstruction(context: Context, instruction: core.shared.app.order.instruction.presentation.model.InstructionData): Intent =
        com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentInstructionActivity.createIntent(context, instruction)

    override fun instructionIntent(context: Context, instruction: com.ixrozo.android.order.instruction.model.FinpayInstruction): Intent =
        com.ixrozo.android.order.instruction.InstructionFinpayActivity.newIntent(context, instruction)

    /**
     * setClassName with a Context takes the package from the context and the class from the full
     * name built here. A name with no matching manifest entry fails only when the intent is
     * started, with ActivityNotFoundException.
     */
    private fun screen(context: Context, name: String): Intent =
        Intent().setClassName(context, "com.ixrozo.android.$name")
}
