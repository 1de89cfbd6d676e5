package lib.core.base.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.core.data.recharge.entity.Inquiry
import app.feature.shared.order.billing.presentation.model.BillingDetail
import shared.common.app.pos.data.entity.PosItemEntity
import shared.core.app.viewmodel.model.LoanDetail
import shared.data.entity.order.model.OrderResponse

/**
 * The router: intents to the screens that the app's features open.
 */
interface RechargeViewModel {

    /**
     * The app's start: its launcher screen, which goes on by the session it finds.
     */
    fun createIntent(context: Context): Intent

    fun createWebIntent(context: Context, title: String, url: String): Intent

    /**
     * The transaction menu, where a dormant agent goes to transact again.
     */
    fun createRechargeIntent(context: Context): Intent

    /**
     * Home, on the tab [directory].
     */
    fun createBackIntent(context: Context, directory: Int = 0): Intent

    fun createVerificationDocumentIntent(context: Context, verificationCode: String, title: String): Intent

    fun createVerificationOtpIntent(context: Context, verificationCode: String): Intent

    /**
     * Opens the agent credit's mutations itself.
     */
    fun open(activity: Activity): Intent

    /**
     * Paying the running credit [detail] now; [isResubscribed] keeps its automatic repayment on.
     */
    fun openWith(activity: Activity, detail: LoanDetail, isResubscribed: Boolean): Intent

    fun showMessage(context: Context, message: String)

    /**
     * The documents that the provider [providerId]'s survey [code] asks for, to apply for credit.
     */
    fun getLoanSurveyIntent(context: Context, code: String?, title: String, providerId: String?): Intent

    /**
     * Opens the terms of the provider (scheme) [providerId] to be accepted, for a result (10004).
     */
    fun loadProvider(activity: Activity, providerId: String, isAgreementHidden: Boolean)

    fun createLoginIntent(context: Context): Intent

    /**
     * Where a screen that came between (as a push's) goes on to: the app's start.
     */
    fun nextScreenIntent(context: Context): Intent

    /**
     * The confirmation of a new password, saved with the phone verification.
     */
    fun changePasswordIntent(activity: Activity, phoneVerificationId: String?, password: String): Intent

    /**
     * The agent's saved debit cards.
     */
    fun createDebitCardsIntent(context: Context): Intent

    /**
     * The price list of the product type [productType].
     */
    fun createPriceListIntent(context: Context, productType: String?): Intent

    fun priceListIntent(context: Context, productType: String?): Intent = createPriceListIntent(context, productType)

    /** The confirmation of the bill [inquiry], to order it. */
    fun createCheckIntent(context: Context, inquiry: Inquiry): Intent

    /** The details of a bill or an order, as its header and its detail rows. */
    fun createInvoiceDetailClick(context: Context, detail: BillingDetail): Intent

    /**
     * The payment of [order], just made for the customer number [rechargeNo].
     */
    fun orderDetailIntent(context: Context, order: OrderResponse, rechargeNo: String): Intent

    /**
     * Home, as a new start: what a finished payment goes back to.
     */
    fun createHomeIntent(context: Context): Intent

    fun getHomeIntent(context: Context): Intent = createHomeIntent(context)

    fun toHome(context: Context): Intent = createHomeIntent(context)

    /** Home, as a new start, saying [message]. */
    fun toHomeWithMessage(context: Context, message: String): Intent

    fun createPricelistIntent(context: Context, productType: String?): Intent = createPriceListIntent(context, productType)

    // the chip e-money card

    /** Tapping a card of the chip operator [operator] to top it up. */
    fun createIntent(context: Context, type: String, operator: String): Intent

    /** The plans for topping up the card [cardNo]. */
    fun getTopUpIntent(context: Context, type: String, operatorCode: String, cardNo: String): Intent

    /** The balance [balance] of the card [cardNo], valid until [expireDate]. */
    fun getCardBalanceIntent(context: Context, balance: Double, expireDate: String, cardNo: String): Intent

    /** The card [cardNo] ([name]) whose balance was just written: [balance]. */
    fun getUpdateBalanceIntent(context: Context, name: String, cardNo: String, balance: Double): Intent

    /** Tapping a card on the tab [tab] (2: writing its new balance), Back going home. */
    fun toBalanceUpdate(context: Context, type: String, productCode: String, tab: Int): Intent

    // the help center

    fun createHelpIntent(context: Context): Intent

    fun intentToCustomerService(context: Context): Intent = createHelpIntent(context)

    fun createHelpSearchIntent(context: Context): Intent

    fun createHelpCategoryIntent(context: Context): Intent

    fun createLastTransactionIntent(context: Context): Intent

    /**
     * The questions of the help center's section [id], titled [slug].
     */
    fun getArticleIntent(context: Context, slug: String, id: String): Intent

    fun createArticleIntent(context: Context, articleId: String, orderId: String, paymentCode: String): Intent

    fun voteSuccess(context: Context): Intent

    fun createArticleFeedbackSuccessIntent(context: Context): Intent

    /**
     * The agent's orders of the product type [optionId], to report a problem with one about [title].
     */
    fun contactUs(context: Context, optionId: String, title: String): Intent

    fun contactUsWithOrder(context: Context, orderId: String, optionId: String, title: String, paymentCode: String): Intent

    fun createDetailIntent(context: Context, orderId: String, productType: String, productName: String, productCode: String): Intent

    fun getOrderDetailIntent(context: Context, orderId: String): Intent

    fun createChatIntent(context: Context, articleId: String, orderId: String, categoryId: String): Intent

    /**
     * Home, on the tab [directory] (2: the inbox).
     */
    fun buildIntent(context: Context, directory: Int): Intent = createBackIntent(context, directory)

    fun buildIntent(context: Context): Intent = createBackIntent(context, 0)

    /**
     * The item form for a catalogue item: [item] to edit, or a new one.
     */
    fun addCartFromPOS(activity: Activity, item: PosItemEntity? = null, isNewItem: Boolean)

    /**
     * The choice of a Bluetooth printer for the receipt of the cashier's sale [orderId].
     */
    fun createBluetoothPrintIntent(context: Context, orderId: Int): Intent

    fun getPrintIntent(context: Context, orderId: Int): Intent = createBluetoothPrintIntent(context, orderId)

    fun getBluetoothPrintIntent(context: Context, orderId: Int): Intent = createBluetoothPrintIntent(context, orderId)

    /**
     * The receipt of the cashier's sale [orderId], to print on the device at [address].
     */
    fun createPrintReceiptIntent(context: Context, orderId: Int, address: String): Intent

    /**
     * The plans of the PPOB operator [code] (of the product [productName]), with the agent's selling
     * prices.
     */
    fun getRechargeIntent(context: Context, productName: String, code: String, name: String): Intent

    /**
     * Opens the page about the agent levels on [level]'s tab ("premium" or "superpremium").
     */
    fun openAboutPremium(activity: Activity, level: String)

    /**
     * The verification of the agent's identity (KYC), which a premium prize's claim needs.
     */
    fun getKycIntent(context: Context): Intent

    /**
     * The page where a dormant agent tops up and transacts again.
     */
    fun lihatDanaPage(activity: Activity): Intent

    /**
     * The page about the agent levels, whose upgrade unlocks a locked feature.
     */
    fun unlockFeaturePage(activity: Activity): Intent

    /**
     * Where Back leads from a locked feature: home.
     */
    fun backPressedPage(activity: Activity): Intent

    // orders and payment

    /** An order's detail. */
    fun intentToOrderDetail(context: Context, orderId: String): Intent

    /** How to pay to a bank, step by step. */
    fun intentToPaymentInstruction(context: Context, instruction: core.shared.app.order.instruction.presentation.model.InstructionData): Intent

    /** How to pay with a pay code, step by step. */
    fun instructionIntent(context: Context, instruction: com.ixrozo.android.order.instruction.model.FinpayInstruction): Intent

    /** Where a payment set up for the order [orderId] leads back to: the order. */
    fun resultIntent(context: Context, orderId: String): Intent = intentToOrderDetail(context, orderId)

    /** Home on its order tab, where the order [orderId] is listed. */
    fun homeIntent(context: Context, orderId: String?): Intent = createBackIntent(context, 1)
    // the wholesale shop

    /** The main menu: home, with nothing behind it. */
    fun mainMenuIntent(context: Context): Intent = createHomeIntent(context)

    fun homeIntent(context: Context): Intent = createBackIntent(context, 0)

    /** Where a new order starts: the wholesale shop. */
    fun getNewOrderIntent(context: Context): Intent

    /** How to pay by transfer to a bank's account. */
    fun createInstructionIntent(context: Context, instruction: core.shared.app.order.instruction.presentation.model.InstructionData): Intent

    /** Confirms the agent's phone by a code for [type] before a PIN is set; [onVerified] gets the confirmation's id. */
    fun fetchPinSetup(activity: Activity, type: String, onVerified: (String) -> Unit)

    /** Sets the agent's PIN after the phone's confirmation [phoneVerificationId]; then [onDone]. */
    fun startPinSetup(activity: Activity, phoneVerificationId: String, onDone: () -> Unit)
}
