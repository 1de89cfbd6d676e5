/*
 * Screen that reads an NFC e-money card through the tapcash SDK, with tabs that choose what the
 * read is for. Tabs 0 and 1 read card info and tab 2 reads an updated balance; each tab selection
 * restarts reading on the presenter and records the SDK type. SDK results arrive through the
 * TapcashListener callbacks, are posted to the main handler, and ResultDispatchRunnable routes
 * successful ones by the presenter's selected SDK type to handleCardInfo or handleUpdateBalance.
 * Those methods start the next screen using intents built by RechargeViewModel. Reading starts in
 * onCreate, onResume and on tab changes, and stops in onPause.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.recharge.chip.adapter.RechargeTabAdapter
import com.ixrozo.android.recharge.chip.presenter.RechargeEmoneyChipPresenter
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.WidgetPresenter
import id.co.bni.tapcashgo.listener.TapcashListener
import id.co.bni.tapcashgo.model.TapcashError
import id.co.bni.tapcashgo.model.TapcashResult
import core.common.base.navigation.ViewModelFactory
import lib.core.base.navigation.RechargeViewModel

open class RechargeEmoneyChipTapActivity : AppCompatActivity(), TapcashListener, WidgetPresenter.Callback {

    /**
     * Created on first use with this activity passed as both arguments; it holds the selected SDK
     * type that ResultDispatchRunnable reads back.
     */
    internal val viewModel: RechargeEmoneyChipPresenter by lazy {
        RechargeEmoneyChipPresenter(this, this)
    }
    /**
     * Builds the intents for the top-up, card balance and update balance screens that follow a
     * successful read.
     */
    private val tapcashViewModel: RechargeViewModel by lazy {
        ViewModelFactory(application).create(RechargeViewModel::class.java)
    }
    private val widgetPresenter: WidgetPresenter by lazy {
        WidgetPresenter(this, this)
    }
    /**
     * Getters read the intent extras on every access; the keys match those written by
     * createIntent.
     */
    private val productType: String get() = intent.getStringExtra("PRODUCT_TYPE")
    private val operatorCode: String get() = intent.getStringExtra("OPERATOR_CODE")
    /**
     * Created on first use; posting through it moves SDK callbacks onto the main looper.
     */
    private val mainHandler: Handler by lazy(MainHandlerFactory)
    /**
     * Only a new selection starts a tap session; reselecting the current tab does not restart
     * reading.
     */
    private val tabChangeListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let { this@RechargeEmoneyChipTapActivity.onTabSelected(it.position) }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_emoney_chip_tap)
        findViewById<Toolbar>(R.id.toolbar).also {
            setupToolbar(it)
        }
        // Links the tabs to the pager so the selected tab and the pager page stay in step.
        findViewById<TabLayout>(R.id.tl_action_tap)?.apply {
            visibility = View.VISIBLE
            setupWithViewPager(this@RechargeEmoneyChipTapActivity.findViewById<ViewPager>(R.id.vp_action_tap))
            addOnTabSelectedListener(tabChangeListener)
        }
        findViewById<ViewPager>(R.id.vp_action_tap)?.apply {
            adapter = RechargeTabAdapter(this@RechargeEmoneyChipTapActivity,
                supportFragmentManager,
                productType to operatorCode)
        }
        // Opens the tab requested by the caller, falling back to tab 0 when no TAB_POSITION extra
        // was given.
        findViewById<ViewPager>(R.id.vp_action_tap)?.currentItem = intent.getIntExtra("TAB_POSITION", 0)
        // Starts reading in the mode that matches the tab selected after the pager position was
        // applied; any other position starts nothing here.
        when (findViewById<TabLayout>(R.id.tl_action_tap)?.selectedTabPosition) {
            0, 1 -> {
                viewModel.startReading()
                viewModel.selectSdkType("BNI_TAPCASH_CARD_INFO")
            }
            2 -> {
                viewModel.startReading()
                viewModel.selectSdkType("BNI_TAPCASH_UPDATE_BALANCE")
            }
            else -> {
            }
        }
        // Runs the tap session for the tab that ended up selected, which also throws for a
        // position outside 0 to 2.
        val selectedTabPosition = findViewById<TabLayout>(R.id.tl_action_tap).selectedTabPosition
        onTabSelected(selectedTabPosition)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The toolbar's up button behaves exactly like the back key, so navigateBack runs
                // for both.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * navigateBack runs after the default back handling, letting subclasses start another screen
     * once this one finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        navigateBack()
    }

    /**
     * Hook for subclasses; this class does nothing extra on back.
     */
    protected open fun navigateBack() {}

    override fun onPause() {
        super.onPause()
        // Stops card reading while the screen is not in the foreground; onResume starts it again.
        viewModel.stopReading()
    }

    /**
     * A null result is ignored; a non-null one is handled on the main looper by
     * ResultDispatchRunnable.
     */
    override fun onCardResult(result: TapcashResult?) {
        result?.let {
            mainHandler.post(ResultDispatchRunnable(result, this))
        }
    }

    override fun onRequestNfc() = checkNfcAvailable()

    /**
     * Shows an error view in the container whose retry hides that error and loads the widget
     * again.
     */
    override fun onWidgetError() {
        findViewById<FrameLayout>(R.id.fl_container)?.let { layout ->
            layout.showError {
                onRetry {
                    findViewById<FrameLayout>(R.id.fl_container)?.let { layout2 ->
                        layout2.hideError()
                    }
                    widgetPresenter.load()
                }
            }
        }
    }

    /**
     * A non-null error is shown from the main looper; a null one falls back to the default error
     * string, shown right away without the handler.
     */
    override fun onCardError(error: TapcashError?) {
        error?.let { mainHandler.post(ErrorToastRunnable(error, this)) }
                ?: run {
                    var errorMsg = getString(R.string.label_tapcash_default_error)
                    showMessage(errorMsg)
                }

    }

    /**
     * Shows the default loading layout over the container while the SDK is processing and removes
     * it afterwards.
     */
    override fun onLoading(isProcessing: Boolean) {
        if (isProcessing) {
            findViewById<FrameLayout>(R.id.fl_container)?.let { layout ->
                layout.showLoading(R.layout.layout_loading_default_detail)
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_container)?.let { layout ->
                layout.hideLoading()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.startReading()
    }

    override fun onStart() {
        super.onStart()
        // Loads the widget each time the screen becomes visible.
        widgetPresenter.load()
    }

    private fun onTabSelected(tabPosition: Int) {
        startTapSession(tabPosition)
    }

    private fun checkNfcAvailable() {
        // Hands the presenter two callbacks: showNfcDialog, and an action that shows the NFC
        // not-available message.
        viewModel.checkNfcAvailable(::showNfcDialog, action = {
            val message = getString(R.string.label_nfc_not_available)
            showMessage(message, duration = -2)
        })
    }

    private fun showNfcDialog() {
        val showDialogCallback = { showTurnOnNfcDialog() }
        // The presenter is given a no-op and a callback that opens the turn-on-NFC dialog.
        viewModel.checkNfcEnabled(EmptyAction, showDialogCallback)
    }

    private fun showTurnOnNfcDialog() {
        DialogHelper.show(this, getString(R.string.label_dialog_turn_on_nfc),
                getString(R.string.label_yes) to { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    // The dialog is dismissed before the settings screen is opened.
                    openNfcSettings()
                },
                getString(R.string.label_no) to DismissDialogListener)
    }

    private fun openNfcSettings() {
        // Settings.ACTION_NFC_SETTINGS exists from API level 16, so older versions get a message
        // instead.
        if (Build.VERSION.SDK_INT >= 16) {
            startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
        } else {
            val unsupported = getString(R.string.label_nfc_unsupported_android_version)
            showMessage(unsupported)
        }
    }

    // Tabs 0 and 1 read the card info, tab 2 updates the card balance.
    private fun startTapSession(tabPosition: Int) {
        viewModel.startReading()
        // A position outside 0 to 2 throws, so adding a tab requires adding its SDK type here.
        val SDKType = when (tabPosition) {
            0 -> "BNI_TAPCASH_CARD_INFO"
            1 -> "BNI_TAPCASH_CARD_INFO"
            2 -> "BNI_TAPCASH_UPDATE_BALANCE"
            else -> throw RuntimeException("Unknown SDK Type")
        }
        viewModel.selectSdkType(SDKType)
    }

    /**
     * Entry points for ResultDispatchRunnable, which picks one by the selected SDK type.
     */
    internal fun onUpdateBalanceResult(result: TapcashResult) = handleUpdateBalance(result)
    internal fun onCardInfoResult(result: TapcashResult) = handleCardInfo(result)

    private fun handleCardInfo(result: TapcashResult) {
        val cardInfo = viewModel.parseCardInfo(result.cardXML)
        // Spaces are removed from the card number, e.g. "1234 5678" becomes "12345678"; only
        // digits are kept from the serial, e.g. "SN-0012" becomes "0012".
        val cardNo = cardInfo.cardNumber().replace("""\s""".toRegex(), "")
        val serialNo = cardInfo.serialNumber().replace("[^0-9]".toRegex(), "")
        // Chooses the next screen by the tab selected now, not by the tab that started the read;
        // tab 0 opens top-up and tab 1 the card balance, any other tab starts nothing.
        when (findViewById<TabLayout>(R.id.tl_action_tap).selectedTabPosition) {
            0 -> startActivity(tapcashViewModel.getTopUpIntent(this, productType, operatorCode, cardNo))
            1 -> {
                val expireDate = cardInfo.expireDate()
                startActivity(tapcashViewModel.getCardBalanceIntent(this,
                        result.balance.toDouble(),
                        expireDate,
                        cardNo))
            }
        }
    }

    private fun handleUpdateBalance(result: TapcashResult) {
        val cardNo = result.cardNumber.replace("""\s""".toRegex(), "")
        // Every non-digit character is removed from the balance text before it is parsed as a
        // Double.
        val balance = result.balance.toString().replace("[^0-9]".toRegex(), "")
        startActivity(tapcashViewModel.getUpdateBalanceIntent(this, "Tapcash BNI",
                cardNo,
                balance.toDouble()))
    }

    companion object {

        /**
         * Builds the intent this screen reads: product type, operator code and the tab to open
         * first.
         */
        fun createIntent(context: Context, productType: String, operatorCode: String, tabPosition: Int): Intent {
            return Intent(context, RechargeEmoneyChipTapActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("OPERATOR_CODE", operatorCode)
                putExtra("TAB_POSITION", tabPosition)
            }
        }
    }
}
