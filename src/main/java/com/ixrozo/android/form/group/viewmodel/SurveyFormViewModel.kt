package com.ixrozo.android.form.group.viewmodel

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.form.appeal.api.AppealFormAPI
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.FormAnswerRequest

/**
 * A survey's questions (`GET v1/surveys/{code}`) and the sending of its answers.
 */
class SurveyFormViewModel(
    private val appealFormApi: AppealFormAPI,
    private val agentApi: AgentAPI
) : BaseViewModel() {

    data class Question(val id: String, val label: String)

    data class Survey(val questions: List<Question>)

    private val surveys = mutableMapOf<String, LiveData<Resource<Survey>>>()

    /** Asked once a code: the screen made again shows the same questions, and its fields get their text back. */
    fun survey(code: String): LiveData<Resource<Survey>> = surveys.getOrPut(code) {
        compositeDisposable + appealFormApi.getSurvey(code)
            .map { Gson().run { fromJson(toJsonTree(it.body()), Survey::class.java) } }
            .compose(IoThreadScheduler())
    }

    fun submit(code: String, answers: Map<String, String>): LiveData<Resource<Unit>> =
        compositeDisposable + agentApi.submitAppeal(code, FormAnswerRequest(answers))
            .map { }
            .compose(IoThreadScheduler())
}
