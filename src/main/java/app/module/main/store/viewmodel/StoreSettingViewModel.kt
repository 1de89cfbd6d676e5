/*
 * Exposes the agent's dormant status and its history as LiveData that start their requests lazily,
 * and reads and writes tutorial flags in shared preferences. Each request is added to the view
 * model's composite disposable.
 */
package app.module.main.store.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import app.module.main.status.model.DormantStatus
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.DormantHistoryItem

/**
 * The agent's dormant status with its transaction target, the target's history, and which
 * tutorials the agent has seen.
 */
class StoreSettingViewModel(
    private val agentApi: AgentAPI,
    private val tutorialPrefs: SharedPreferences
) : BaseViewModel() {

    /**
     * The request starts the first time status is read. Only a status string equal to "dormant"
     * gives true; any other value gives false.
     */
    val status: LiveData<Resource<DormantStatus>> by lazy {
        (compositeDisposable + agentApi.getDormant()
            .map { DormantStatus(it.status == "dormant", it.target, it.achieved) }
            .compose(IoThreadScheduler())).endingLoading()
    }

    val items: LiveData<Resource<List<DormantHistoryItem>>> by lazy {
        (compositeDisposable + agentApi.getDormantHistory().compose(IoThreadScheduler())).endingLoading()
    }

    /**
     * A key that was never written reads as false.
     */
    fun isTutorialShown(key: String): Boolean? = tutorialPrefs.getBoolean(key, false)

    fun markTutorialShown(key: String) {
        tutorialPrefs.edit().putBoolean(key, true).apply()
    }
}
