package core.feature.loan.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.common.core.loan.model.SurveyAnswer
import app.module.main.verification.VerificationFormRepository
import app.common.core.loan.model.RecurringRequest
import app.common.core.loan.model.ResubscribeRequest
import app.common.core.loan.model.Statement
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.form.group.activity.GroupActivity.Document
import com.ixrozo.android.loan.adapter.LoanProviderItem
import com.ixrozo.android.loan.api.LoanfazzApi
import core.module.main.loan.model.UnsubscribeRequest
import core.module.main.loan.model.UnsubscribeResult
import feature.common.loan.domain.model.MutationItem
import io.reactivex.rxjava3.core.Observable
import lib.core.loan.terms.model.TermsContent
import retrofit2.Response
import shared.base.feature.loan.model.LoanLandingItem
import shared.base.feature.loan.model.LoanMutation
import shared.core.app.viewmodel.model.LoanDetail

/**
 * The agent credit: its state and statement, applying (nominal, tenor, provider, confirmation),
 * its texts, its mutations and paying it. Each read asks the server again.
 */
class TermsViewModel(private val api: LoanfazzApi, private val form: VerificationFormRepository) : BaseViewModel() {

    /** The step of the nominal and tenor screen: 0 the nominal, 1 the tenor. */
    val tenorAndNominalProgress = MutableLiveData(0)

    /** The nominal chosen at step 0. */
    var nominal: Long = 0

    /** The credit's state: maintenance, unavailable, kyc_locked, premium_locked, processed, allowed or active. */
    val state get() = load(api.getCreditEligible())

    val detail get() = load(api.getDashboard().map { it.body()!!.toDetail() })

    /** Whether the agent may apply: "allow". */
    val status get() = load(api.getBalance())

    /** The credit agreement. */
    fun state(): LiveData<Resource<TermsContent>> = load(api.getAgreement().map { it.body()!!.run { TermsContent(html, imageUrl.orEmpty()) } })

    /** The terms of the scheme (provider) [schemeId]. */
    fun getTerms(schemeId: String): LiveData<Resource<TermsContent>> =
        load(api.getTermsAndCondition(schemeId).map { it.body()!!.run { TermsContent(html, imageUrl.orEmpty()) } })

    fun getLandingItems(): LiveData<Resource<List<LoanLandingItem>>> =
        load(api.getLanding().map { response -> response.body()!!.map { LoanLandingItem(it.title, it.content, it.logoUrl) } })

    fun getNominals(): LiveData<Resource<List<Long>>> = load(api.getNominalList())

    fun getTenors(nominal: Long): LiveData<Resource<List<Long>>> = load(api.getTenorList(nominal.toString()))

    fun fetchProviders(tenor: String?, nominal: String?): LiveData<Resource<List<LoanProviderItem.Provider>>> =
        load(api.getProvider(tenor.orEmpty(), nominal.orEmpty()).map { response ->
            response.body()!!.map { LoanProviderItem.Provider(it.id, it.name, it.description, it.logoUrl, it.adminFee) }
        })

    /** What the provider already knows of the agent; not found when the agent must first fill its survey. */
    fun getConfirmationItems() = load(api.getUserData())

    fun submitLoan(loanCode: String, providerCode: String?): LiveData<Resource<Unit>> =
        load(api.recurring(RecurringRequest(loanCode, providerCode)))

    fun getMutations(): LiveData<Resource<List<LoanMutation>>> =
        load(api.getMutationList().map { response -> response.body()!!.map { LoanMutation(it.id, it.title, it.message, it.amount, it.date) } })

    fun mutations(loanId: String): LiveData<Resource<List<MutationItem>>> =
        load(api.getMutationDetailList(loanId).map { response -> response.body()!!.map { MutationItem(it.title, it.value) } })

    /** The documents of the provider's survey [code], filled in the verification form screens. */
    fun fetchDocuments(code: String?): LiveData<Resource<List<Document>>> = load(api.getSurvey(code.orEmpty()).map { response ->
        form.open(code.orEmpty(), response.body()!!)
        form.documents()
    })

    /** Applies with the survey's answers; they go once sent. */
    fun submit(code: String?, providerId: String): LiveData<Resource<Unit>> =
        load(api.submitAnswer(SurveyAnswer(code, providerId, form.answers.mapKeys { it.key.toString() })).map { form.clear() })

    fun submitUnsubscribe(request: UnsubscribeRequest): LiveData<Resource<UnsubscribeResult>> =
        load(api.resubscribe(ResubscribeRequest(request.isResubscribed)).map { UnsubscribeResult(it.body()!!.status) })

    @JvmName("loadResponse")
    private fun <T> load(call: Observable<Response<T>>): LiveData<Resource<T>> = load(call.map { it.body()!! })

    private fun <T> load(call: Observable<T>): LiveData<Resource<T>> =
        (compositeDisposable + call.compose(IoThreadScheduler())).endingLoading()

    private fun Statement.toDetail() = LoanDetail(
        planId, loanId, name, balance, provider, logoUrl, status, dueDate, totalUsage, adminFee, delayDays, penaltyPerDay, totalPenalty
    )
}
