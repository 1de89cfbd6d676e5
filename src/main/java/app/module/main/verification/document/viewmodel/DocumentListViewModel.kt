package app.module.main.verification.document.viewmodel

import androidx.lifecycle.LiveData
import app.module.main.verification.VerificationFormRepository
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.form.group.activity.GroupActivity.Document
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.FormAnswerRequest
import com.ixrozo.data.agent.model.VerificationForm
import core.app.main.verification.form.model.AreaItem

/**
 * A verification's documents (`GET v1/me/verifications/{code}/form`), each filled when all its
 * required fields are, and the sending of all answers (`POST` the same path). (The API client
 * turns an error answer into an error, so a body is there.)
 */
class DocumentListViewModel(
    private val agentApi: AgentAPI,
    private val repository: VerificationFormRepository
) : BaseViewModel() {

    fun getDocuments(verificationCode: String?): LiveData<Resource<List<Document>>> =
        (compositeDisposable + agentApi.getSurvey(verificationCode.orEmpty())
            .map { it.body() ?: VerificationForm() }
            .compose(IoThreadScheduler())
            .map { form ->
                repository.open(verificationCode.orEmpty(), form)
                repository.documents()
            }).endingLoading()

    /** Every field of the form [code] with its answer so far, for its confirmation. */
    fun getFields(code: String): LiveData<Resource<List<AreaItem>>> =
        (compositeDisposable + agentApi.getSurvey(code)
            .map { it.body() ?: VerificationForm() }
            .compose(IoThreadScheduler())
            .map { form ->
                repository.open(code, form)
                form.groups.flatMap { it.fields }.map { AreaItem.of(it, repository.answers[it.id], repository.errors[it.id]) }
            }).endingLoading()

    fun verify(verificationCode: String?): LiveData<Resource<Unit>> =
        (compositeDisposable + agentApi.submitAnswer(
            verificationCode.orEmpty(),
            FormAnswerRequest(repository.answers.mapKeys { it.key.toString() })
        )
            .map { }
            .compose(IoThreadScheduler())
            .doOnNext { repository.clear() }).endingLoading()
}
