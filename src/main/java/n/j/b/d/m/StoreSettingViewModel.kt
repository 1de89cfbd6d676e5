/*
 * Serves two separate sources: a SharedPreferences of booleans keyed by tutorial name, and the
 * agent API's agreement detail, which is mapped to PartnershipTerms and exposed as LiveData of
 * Resource.
 */
package n.j.b.d.m

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import n.j.b.d.h.PartnershipTerms
import org.joda.time.DateTime

/**
 * Which home tutorials the user has already seen, kept in the app's tutorial preferences; and the
 * agreements with their number and date.
 */
class StoreSettingViewModel(private val tutorialPrefs: SharedPreferences, private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * A key never written reads as false, so a tutorial never marked counts as unseen.
     */
    fun isTutorialShown(key: String): Boolean = tutorialPrefs.getBoolean(key, false)

    fun markTutorialShown(key: String) {
        // apply writes to disk in the background, but a read right after already sees true.
        tutorialPrefs.edit().putBoolean(key, true).apply()
    }

    /**
     * A missing agreementDate stays null and is otherwise parsed by DateTime.parse; a missing
     * number becomes an empty string. A null body throws inside map, which Rx delivers as an
     * error.
     */
    fun getTermsAndCondition(type: String): LiveData<Resource<PartnershipTerms>> =
        (compositeDisposable + agentApi.getAgreementDetail(type).map { response ->
            response.body()!!.let { PartnershipTerms(it.content, it.agreementDate?.let(DateTime::parse), it.agreementNumber.orEmpty()) }
        }.compose(IoThreadScheduler())).endingLoading()
}
