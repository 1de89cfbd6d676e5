/*
 * Fetches a premium reward's terms and claims it. For an "item" prize the claim is chained after
 * sending the recipient form's answers, which are read from VerificationFormRepository. Any other
 * type goes straight to the claim.
 */
package app.core.agent.domain.viewmodel

import androidx.lifecycle.LiveData
import app.core.agent.domain.model.TermsData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import app.module.main.verification.VerificationFormRepository
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.ClaimPrizeRequest
import com.ixrozo.data.agent.model.FormAnswerRequest
import io.reactivex.rxjava3.core.Observable

/**
 * A premium reward's claim: its terms (`GET v1/prizes/tnc/{id}`) and the claim itself; a prize
 * ("item") sends the recipient's form first.
 */
class PremiumRewardViewModel(private val agentApi: AgentAPI, private val repository: VerificationFormRepository) : BaseViewModel() {

    /**
     * The tax is kept only for "item" prizes and is 0.0 for every other type; a null id is sent as
     * "".
     */
    fun getTerms(id: String?, type: String?): LiveData<Resource<TermsData>> =
        (compositeDisposable + agentApi.getTermsAndConditionClaimPremiumReward(id.orEmpty())
            .map { it.body()!!.let { terms -> TermsData(terms.content, if (type == "item") terms.tax else 0.0) } }
            .compose(IoThreadScheduler())).endingLoading()

    fun claimReward(id: String?, type: String?): LiveData<Resource<Unit>> {
        val recipient = if (type == "item") RECIPIENT_FORM else null
        // The repository's answers are used only when its code is the recipient form, with their
        // keys turned into strings; otherwise an empty map is sent.
        val answers = if (repository.code == RECIPIENT_FORM) repository.answers.mapKeys { it.key.toString() } else emptyMap()
        // For non-items, Observable.just(Unit) lets the flatMap below run the claim at once.
        val sent = if (recipient == null) Observable.just(Unit) else agentApi.submitAnswer(recipient, FormAnswerRequest(answers)).map { }
        // Because of flatMap, the claim starts only after the form is sent, so a failed form send
        // means no claim is made.
        return (compositeDisposable + sent.flatMap { agentApi.claimPrize(id.orEmpty(), ClaimPrizeRequest(type.orEmpty(), recipient)) }
            .map { }.compose(IoThreadScheduler())).endingLoading()
    }

    companion object {
        /**
         * The same code names the form being submitted and is checked against the repository's
         * code.
         */
        const val RECIPIENT_FORM = "FORM_RECIPIENT"
    }
}
