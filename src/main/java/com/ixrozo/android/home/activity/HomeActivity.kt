/*
 * Hosts the main screen, where a bottom navigation fragment decides which content fragment fills
 * the display container. The activity also runs Play in-app update checks, chained first-run
 * tutorial overlays and a terms prompt. onCreate adds the navigation fragment, which calls back
 * through onNavigate and selectBottomTab, and each show method swaps the container only when its
 * tagged fragment is absent. The flexible update flow starts in onCreate and reports progress
 * through one shared install listener, which onStop unregisters and onResume makes up for by
 * re-checking for a finished download. Tutorials read and write shown flags through tutorialPrefs
 * and hand control to the next tutorial through callbacks.
 */
package com.ixrozo.android.home.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.ixrozo.android.R
import com.ixrozo.android.agent.activity.DormantDetailActivity
import com.ixrozo.android.agent.activity.TermsAndConditionActivity
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.e.hide
import com.ixrozo.android.arch.e.showTutorialOverlay
import com.ixrozo.android.base.presentation.BackPressHelper
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.base.version.VersionChecker
import com.ixrozo.android.shop.h.ShopMainFragment
import com.ixrozo.android.verification.activity.VerificationActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import n.j.a.Analytics
import n.j.b.b0.BSARegisterViewModel
import n.j.b.d.i.AgentMainFragment
import n.j.b.d.m.StoreSettingViewModel
import n.j.b.g0.f.AccountMainFragment
import n.j.b.i.TutorialCallback
import n.j.b.o.c.BottomNavigationListener
import n.j.b.o.c.HomeBottomNavigationFragment
import n.j.b.o.c.TutorialListener
import n.j.b.o.e.a.a.HomeFragment
import n.j.b.o.e.b.b.OrderFragment
import n.j.b.u.b.a.InboxFragment
import n.j.c.e.a.CrashReporter
import n.j.e.w.a.AgreementTypesProvider
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Implements BottomNavigationListener and TutorialListener so that the navigation fragment and
 * tutorial requests reach onNavigate, selectBottomTab and onTutorialRequested.
 */
class HomeActivity : BaseActivity(), BottomNavigationListener, TutorialListener {

    /**
     * Set once in onCreate after setContentView; the tutorial code reaches it through safe calls,
     * so overlays do nothing while it is null.
     */
    private var rootLayout: ConstraintLayout? = null
    /**
     * Whatever its type name suggests, this view model is used here only as the store of per-key
     * tutorial shown flags that showTutorial and showInboxTutorial read and write.
     */
    private val tutorialPrefs: StoreSettingViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(clazz = StoreSettingViewModel::class)
    }
    /**
     * Used only to start the update scheduler from onCreate.
     */
    private val appUpdateController: BSARegisterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(clazz = BSARegisterViewModel::class)
    }
    /**
     * Receives the error text when starting the update flow fails in checkForInAppUpdate.
     */
    private val analytics: CrashReporter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(CrashReporter::class, null, null)
    }

    companion object Launcher {
        /**
         * The directory value travels as the HOME_DIRECTORY extra and is handed to the navigation
         * fragment in onCreate; callers that omit it get 0, which is also the default used when
         * the extra is read.
         */
        fun createIntent(context: Context, directory: Int = 0): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("HOME_DIRECTORY", directory)
            return intent
        }
    }

    private val homeFragment by lazy { HomeFragment.newInstance(0) }
    /**
     * Looks up the tag first so that a fragment already held by the fragment manager, such as one
     * restored after recreation, is reused and given the tab selection, instead of a second
     * instance being created.
     */
    private val orderFragment by lazy {
        supportFragmentManager.findFragmentByTag("OrderFragment") as? OrderFragment ?: OrderFragment.newInstance(1)
    }
    /**
     * Uses the same tag-first lookup as orderFragment, so selectTab calls act on the instance the
     * manager already holds.
     */
    private val inboxFragment by lazy {
        supportFragmentManager.findFragmentByTag("InboxFragment") as? InboxFragment ?: InboxFragment.newInstance(2)
    }
    private val accountMainFragment by lazy { AccountMainFragment.newInstance(3) }
    private val agentMainFragment by lazy { AgentMainFragment.newInstance(5) }
    private val shopMainFragment by lazy { ShopMainFragment.newInstance(navIndex = 7) }

    private val versionChecker: VersionChecker by lazy { VersionChecker(this, null) }
    /**
     * Resolved from Koin; installStateListener must be registered and unregistered on this same
     * instance.
     */
    private val appUpdateManager: AppUpdateManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(AppUpdateManager::class, null, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        Analytics.logScreen("Home Page")
        // On recreation the fragment manager restores the navigation fragment itself, so adding it
        // only when the tag is missing avoids stacking a duplicate on the restored one.
        if (supportFragmentManager.findFragmentByTag("HomeBottomNavigationFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                add(R.id.bottom_navigation,
                    HomeBottomNavigationFragment.newInstance(intent.getIntExtra("HOME_DIRECTORY", 0)),
                    "HomeBottomNavigationFragment")
                commit()
            }
        }

        rootLayout = findViewById(R.id.cl_home)

        // Each startup check runs once per creation, after the layout is set and rootLayout is
        // bound.
        versionChecker.checkVersion()
        checkForInAppUpdate()
        openTermsIfNeeded()
        startUpdateScheduler()
    }

    override fun onResume() {
        super.onResume()

        // Queried again on every resume because onStop unregisters installStateListener; without
        // this, a download that finished while the activity was stopped would never prompt.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                // If the update is downloaded but not installed,
                // notify the user to complete the update.
                if (appUpdateInfo.installStatus() == 11/*InstallStatus.DOWNLOADED*/) {
                    showInstallPrompt()
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Stops install state callbacks while the activity is not visible; the onResume query
        // covers the downloaded case on return.
        appUpdateManager.unregisterListener(installStateListener)
    }

    /**
     * The default back action is wrapped in a lambda, so it runs only when BackPressHelper invokes
     * it.
     */
    override fun onBackPressed() =
        BackPressHelper.handle(this) {
            super.onBackPressed()
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10004 is the same request code passed to startUpdateFlowForResult, which ties this
        // result to the update flow; any result other than RESULT_OK, a user cancel included,
        // shows the failure message.
        if (requestCode == 10004) {
            if (resultCode != Activity.RESULT_OK) {
                val message = getString(R.string.label_failed_update_app)
                ErrorHandler.showMessage(this,
                    message)
            }
        }
    }

    /**
     * Each candidate index is read from integer resources and compared in order, and an index that
     * matches none of them changes nothing. The ticket and wallet transaction indices reuse the
     * inbox and order fragments but select their second tab.
     */
    override fun onNavigate(index: Int) {
        if (index == resources.getInteger(R.integer.bottom_nav_index_home)) {
            showHomeFragment()
        } else if (index == resources.getInteger(R.integer.bottom_nav_index_order)) {
            showOrderFragmentFirstTab()
        } else if (index == resources.getInteger(R.integer.bottom_nav_index_notif)) {
            showInboxFragmentFirstTab()
        } else if (index == resources.getInteger(R.integer.bottom_nav_index_account)) {
            showAccountFragment()
        } else if (index == resources.getInteger(R.integer.bottom_nav_index_ticket)) {
            showInboxFragmentSecondTab()
        } else if (index == resources.getInteger(R.integer.bottom_nav_index_wallet_transaction)) {
            showOrderFragmentSecondTab()
        } else if (index == resources.getInteger(R.integer.bottom_nav_index_agent)) {
            showAgentFragment()
        } else if (index == resources.getInteger(R.integer.bottom_nav_index_grosir)) {
            showShopFragment()
        }
    }

    /**
     * The non-null cast throws if no fragment is registered under the navigation tag, so this must
     * only be called once that fragment is attached.
     */
    override fun selectBottomTab(tabIndex: Int) {
        val navigationFragment =
            supportFragmentManager.findFragmentByTag("HomeBottomNavigationFragment") as HomeBottomNavigationFragment
        navigationFragment.selectTab(tabIndex)
    }

    /**
     * Like the other show methods, this skips the replace when its tag is already present, so
     * re-selecting the current tab keeps the displayed fragment and its state; replace removes
     * whatever fragment filled the container before.
     */
    private fun showAccountFragment() {
        if (supportFragmentManager.findFragmentByTag("AccountMainFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    accountMainFragment,
                    "AccountMainFragment")
                commit()
            }
        }
    }

    private fun showAgentFragment() {
        if (supportFragmentManager.findFragmentByTag("AgentMainFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    agentMainFragment,
                    "AgentMainFragment")
                commit()
            }
        }
    }

    private fun showHomeFragment() {
        if (supportFragmentManager.findFragmentByTag("HomeFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    homeFragment,
                    "HomeFragment")
                commit()
            }
        }
    }

    private fun showInboxFragmentFirstTab() {
        // The tab is selected before the transaction so the fragment shows the requested tab
        // whether it is newly attached or already on screen.
        inboxFragment.selectTab(0)
        if (supportFragmentManager.findFragmentByTag("InboxFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    inboxFragment,
                    "InboxFragment")
                commit()
            }
        }
    }

    private fun showOrderFragmentFirstTab() {
        orderFragment.selectTab(0)
        if (supportFragmentManager.findFragmentByTag("OrderFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    orderFragment,
                    "OrderFragment")
                commit()
            }
        }
    }

    private fun showShopFragment() {
        if (supportFragmentManager.findFragmentByTag("ShopMainFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    shopMainFragment,
                    "ShopMainFragment")
                commit()
            }
        }
    }

    private fun showInboxFragmentSecondTab() {
        // Matches the first-tab version except that it selects tab 1; it is reached through the
        // ticket navigation index.
        inboxFragment.selectTab(1)
        if (supportFragmentManager.findFragmentByTag("InboxFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    inboxFragment,
                    "InboxFragment")
                commit()
            }
        }
    }

    private fun showOrderFragmentSecondTab() {
        // Selects tab 1 and is reached through the wallet transaction navigation index.
        orderFragment.selectTab(1)
        if (supportFragmentManager.findFragmentByTag("OrderFragment") == null) {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.display_container,
                    orderFragment,
                    "OrderFragment")
                commit()
            }
        }
    }

    private fun checkForInAppUpdate() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                // Only a flexible update is requested; if no update is available or the flexible
                // type is not allowed, nothing happens.
                if (appUpdateInfo.updateAvailability() == 2 /*UpdateAvailability.UPDATE_AVAILABLE*/ && appUpdateInfo.isUpdateTypeAllowed(0 /*AppUpdateType.FLEXIBLE*/)) {
                    // Registered before the flow starts so that download and failure states reach
                    // the listener.
                    appUpdateManager.registerListener(installStateListener)
                    // Request the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            0 /*AppUpdateType.FLEXIBLE*/,
                            this@HomeActivity,
                            10004
                        )
                    } catch (ex: Exception) {
                        // For example, an IllegalStateException with a null message is reported as
                        // "IllegalStateException: No message"; the activity keeps running either
                        // way.
                        analytics.reportError("${ex.javaClass.simpleName}: ${ex.message ?: "No message"}")
                        ex.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Held lazily in one property so that registering, unregistering and the self-unregister in
     * the INSTALLED branch all use the same object; install statuses other than the three handled
     * are ignored.
     */
    private val installStateListener: InstallStateUpdatedListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                when (installState.installStatus()) {
                    11 /*InstallStatus.DOWNLOADED*/ -> showInstallPrompt()
                    4 /*InstallStatus.INSTALLED*/ -> appUpdateManager.unregisterListener(installStateListener)
                    5 /*InstallStatus.FAILED*/ -> {
                        val message = getString(R.string.label_failed_install_app)
                        Toast.makeText(this@HomeActivity, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * completeUpdate runs only from the dialog's action, so installation waits for the user.
     */
    private fun showInstallPrompt() {
        ErrorHandler.showActionDialog(
            this,
            getString(R.string.label_downloaded_update_app),
            getString(R.string.label_install)
        ) {
            appUpdateManager.completeUpdate()
        }
    }

    /**
     * Runs two tutorials in sequence. The verification tutorial follows whether or not self-help
     * was shown this time, and the verification screen opens only when its overlay was actually
     * shown and closed now, that is, when dismiss is true.
     */
    private fun showSelfHelpTutorial() {
        showTutorial("tuts_selfhelp", R.layout.layout_tutorial_selfhelp, "Self Help",
            object : TutorialCallback {
                override fun onResult(dismiss: Boolean) {
                    showTutorial("tuts_account_verification", R.layout.layout_tutorial_verification, "Verifikasi Akun",
                        object : TutorialCallback {
                            override fun onResult(dismiss: Boolean) {
                                if (dismiss) {
                                    startActivity(
                                        VerificationActivity.createIntent(this@HomeActivity))
                                }
                            }

                        })
                }
            })
    }

    /**
     * Chains the inbox and balance tutorials into the credit, grosir and target ones. When
     * tuts_kredit has not been shown yet, an extra tap overlay comes first, and closing it
     * switches homeFragment to tab 1 before the credit tutorial starts; that tap overlay marks no
     * key itself.
     */
    private fun showInboxTutorial() {
        showTutorial("tuts_inbox", R.layout.layout_tutorial_inbox, "Inbox",
            object : TutorialCallback {
                override fun onResult(dismiss: Boolean) {
                    showTutorial("tuts_balance", R.layout.layout_tutorial_balance, "Balance",
                        object : TutorialCallback {
                            override fun onResult(dismiss: Boolean) {
                                when (tutorialPrefs.isTutorialShown("tuts_kredit")) {
                                    false -> rootLayout?.showTutorialOverlay(
                                        R.layout.layout_tutorial_tap_kredit) {
                                        rootLayout?.hide()
                                        homeFragment.selectTab(1)
                                        showKreditTutorial()
                                    }
                                    // An already shown credit tutorial still runs its callback
                                    // with false, so the chain continues to grosir and target.
                                    true -> showKreditTutorial()
                                }
                            }
                        })
                }
            })
    }

    /**
     * Ends the chain by opening DormantDetailActivity only if the target tutorial was newly shown
     * and closed.
     */
    private fun showKreditTutorial() = showTutorial("tuts_kredit",
        R.layout.layout_tutorial_kredit,
        "Kredit Agen",
        object : TutorialCallback {
            override fun onResult(dismiss: Boolean) {
                showTutorial("tuts_grosir", R.layout.layout_tutorial_shop, "Grosir",
                    object : TutorialCallback {
                        override fun onResult(dismiss: Boolean) {
                            showTutorial("tuts_target", R.layout.layout_tutorial_target,
                                "Dormant Target",
                                object : TutorialCallback {
                                    override fun onResult(dismiss: Boolean) {
                                        if (dismiss) {
                                            startActivity(
                                                DormantDetailActivity.createIntent(this@HomeActivity))
                                        }
                                    }
                                })
                        }
                    })
            }
        })

    private fun showLevelTutorial() {
        // Passes no callback, so nothing follows this tutorial.
        showTutorial("tuts_level", R.layout.layout_tutorial_level, "Upgrade Agent Level", null)
    }

    /**
     * Each type starts a whole chain, so "tuts_target" begins at the inbox tutorial and reaches
     * target only at the end; other types are ignored.
     */
    override fun onTutorialRequested(type: String) {
        when (type) {
            "tuts_selfhelp" -> showSelfHelpTutorial()
            "tuts_target" -> showInboxTutorial()
            "tuts_level" -> showLevelTutorial()
        }
    }

    // Shows the overlay only if the tutorial was not shown yet; an unknown state does nothing.
    private fun showTutorial(key: String,
                             layoutRes: Int,
                             title: String,
                             callback: TutorialCallback?) {
        // Each tutorial shows at most once because its key is marked when the overlay closes; when
        // the result is unknown, no callback runs, so any chain that passed through here stops.
        val result = tutorialPrefs.isTutorialShown(key)
        when (result) {
            // The key is marked only inside the close handler, so an overlay that is never closed
            // leaves the key unmarked and shows again next time.
            false -> rootLayout?.showTutorialOverlay(layoutRes) {
                rootLayout?.hide()
                tutorialPrefs.markTutorialShown(key)
                callback?.onResult(true)
            }
            true -> callback?.onResult(false)
        }
    }

    private fun openTermsIfNeeded() {
        val types = getKoin()
            .get<AgreementTypesProvider>(AgreementTypesProvider::class, null, null)
            .getAgreementTypes()
            .orEmpty()
        // orEmpty turns a null result into an empty list, so nothing opens in that case; the list
        // is copied into an ArrayList for the intent.
        if (!types.isEmpty()) {
            val intent = TermsAndConditionActivity.createIntent(this, ArrayList(types))
            startActivity(intent)
        }
    }

    private fun startUpdateScheduler() {
        appUpdateController.startUpdateScheduler()
    }
}
