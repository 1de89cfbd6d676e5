package com.ixrozo.android.base.version

import android.app.Activity
import android.content.Intent
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.maintenance.presentation.MaintenanceActivity
import com.ixrozo.common.error.http.MaintenanceError
import com.ixrozo.data.agent.AgentAPI
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Compares the installed version with the oldest one the server still accepts: a version that is
 * too old opens the forced-update screen, a server under maintenance the maintenance screen;
 * otherwise, or when the server can't tell, [onChecked] runs.
 */
class VersionChecker(private val activity: Activity, private val onChecked: (() -> Unit)?) : KoinComponent {

    private val agentApi: AgentAPI by inject()
    private val packageInfoProvider: PackageInfoProvider by inject()

    fun check() {
        agentApi.getConfig()
            .compose(IoThreadScheduler())
            .subscribe({
                if (it.minimumVersionCode > packageInfoProvider.versionCode) {
                    activity.startActivity(Intent(activity, ForceUpdateActivity::class.java))
                    activity.finish()
                } else {
                    onChecked?.invoke()
                }
            }, {
                if (it is MaintenanceError) {
                    activity.startActivity(MaintenanceActivity.createIntent(activity))
                    activity.finish()
                } else {
                    onChecked?.invoke()
                }
            })
    }

    fun checkVersion() = check()
}
