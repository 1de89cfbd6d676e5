/*
 * A maintenance screen that polls the service status. onCreate attaches this view to a presenter
 * built from a Dagger component and asks it for status, and the presenter answers through
 * startCountdown or openNextScreen. The timer ignores its ticks and checks status again only when
 * its run ends. It starts in onStart and is cancelled in onStop, so no check runs while the screen
 * is hidden. The dialog button closes the whole task.
 */
package com.ixrozo.android.maintenance.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer

import androidx.core.app.ActivityCompat

import app.common.core.maintenance.di.BaseActivityModule
import app.common.core.maintenance.di.DaggerMaintenanceComponent
import lib.core.base.navigation.RechargeViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.di.activityModule
import com.ixrozo.android.base.presentation.BaseAuthActivity
import com.ixrozo.android.base.presentation.handleBackPress
import com.ixrozo.android.maintenance.presentation.presenter.MaintenancePresenter
import com.ixrozo.android.maintenance.presentation.view.MaintenanceView

import org.koin.android.ext.android.get

class MaintenanceActivity : BaseAuthActivity(), MaintenanceView {

    /**
     * Runs for MAX_MILIS, which is 5 × 60 × 1000 = 300000 ms. Ticks arrive every 30000 ms but do
     * nothing, so a recheck happens once per five-minute run.
     */
    private var countdownTimer = object : CountDownTimer(MAX_MILIS, REPEAT_INTERVAL_MILIS) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            presenter.checkStatus()
        }
    }
    /**
     * Built lazily on first access in onCreate. The timer's onFinish uses the same instance.
     */
    val presenter: MaintenancePresenter by lazy {
        DaggerMaintenanceComponent.builder()
            .activityModule(activityModule(this))
            .baseActivityModule(BaseActivityModule())
            .build()
            .presenter()
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, MaintenanceActivity::class.java)
        private const val MAX_MILIS = 5 * 60 * 1000L
        private const val REPEAT_INTERVAL_MILIS = 30 * 1000L
    }

    override fun getDialogTitle() = getString(R.string.dialog_maintenance_title)
    override fun getDescription() = getString(R.string.dialog_maintenance_desc)
    /**
     * A pair of button label and action. finishAffinity closes this activity and those below it in
     * the task that share its affinity.
     */
    override fun getButtonAction() =
        getString(R.string.dialog_maintenance_button) to {
            ActivityCompat.finishAffinity(this)
        }

    override fun getLottieAssetName() = "lottie_maintenance.json"
    override fun getAnalyticsName() = "Maintenance Activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
        presenter.checkStatus()
    }

    override fun startCountdown() {
        countdownTimer.start()
    }

    override fun openNextScreen() {
        // Koin resolves a RechargeViewModel that supplies the next intent. This activity is not
        // finished here.
        startActivity(get<RechargeViewModel>().createIntent(this))
    }

    override fun onStart() {
        super.onStart()
        countdownTimer.start()
    }

    override fun onStop() {
        super.onStop()
        countdownTimer.cancel()
    }

    /**
     * Detaching before super.onDestroy stops the presenter from calling back into a destroyed
     * view.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // handleBackPress decides whether the default back behaviour runs.
        handleBackPress { super.onBackPressed() }
    }
}
