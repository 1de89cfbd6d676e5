/*
 * Builds the terms screen from the level detail call and runs the two upgrade calls. Each call
 * returns a LiveData of Resource that runs on the IO scheduler, ends with the closing loading
 * state and is tied to the view model's disposables. The super upgrade chains two calls: the
 * survey answers go first, and the upgrade request is made only after they succeed, so a failure
 * in the first stops the second.
 */
package base.module.agent.presentation.viewmodel

import androidx.lifecycle.LiveData
import app.common.domain.premium.request.UpgradePremiumRequest
import app.module.main.verification.VerificationFormRepository
import base.module.agent.presentation.entity.TermsViewEntity
import base.module.shared.model.request.LocationParams
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.AgentLevelApi
import com.ixrozo.data.agent.model.FormAnswerRequest
import com.ixrozo.data.agent.model.SuperPremiumRequest
import lib.core.base.data.upgrade.UpgradeSuccessViewEntity

/**
 * The terms of an upgrade (from the level's page), and the upgrades: to premium with where the
 * agent is, to super with the answers of the upgrade survey, sent first.
 */
class TermsViewModel(
    private val agentApi: AgentAPI,
    private val agentLevelApi: AgentLevelApi,
    private val repository: VerificationFormRepository
) : BaseViewModel() {

    /**
     * The screen's texts are built from the level's title; for a title "Premium" the button reads
     * "SAYA SETUJU, UPGRADE KE PREMIUM". The success entity keeps the requested level and the
     * level's description.
     */
    fun fetchTerms(level: String): LiveData<Resource<TermsViewEntity>> =
        (compositeDisposable + agentApi.getAgentLevelDetail(level).map { it.body()!! }.map {
            TermsViewEntity(
                "Syarat dan Ketentuan ${it.title}", it.terms, "SAYA SETUJU, UPGRADE KE ${it.title.uppercase()}",
                UpgradeSuccessViewEntity(level, "Selamat, Anda kini ${it.title}!", it.description, "KEMBALI KE BERANDA")
            )
        }.compose(IoThreadScheduler())).endingLoading()

    /**
     * The response is mapped to Unit, so the screen learns only whether the upgrade succeeded or
     * failed.
     */
    fun upgrade(location: LocationParams): LiveData<Resource<Unit>> =
        (compositeDisposable + agentLevelApi.upgradePremium(UpgradePremiumRequest(location.latitude, location.longitude))
            .map { }.compose(IoThreadScheduler())).endingLoading()

    /** Each read sends the survey's answers and asks for the upgrade to super. */
    val upgradeResult: LiveData<Resource<Unit>>
        get() = (compositeDisposable + agentApi.submitAnswer(SURVEY_CODE, FormAnswerRequest(answers()))
            .flatMap { agentLevelApi.upgradeSuperPremium(SuperPremiumRequest(SURVEY_CODE)) }
            .map { }.compose(IoThreadScheduler())).endingLoading()

    /**
     * Answers are sent only when the form repository holds the super survey's code; otherwise the
     * map is empty. Keys are turned to strings for the request.
     */
    private fun answers() =
        if (repository.code == SURVEY_CODE) repository.answers.mapKeys { it.key.toString() } else emptyMap()

    companion object {
        const val SURVEY_CODE = "UPGRADE_SUPER_FORM_SURVEY_CODE"
    }
}
