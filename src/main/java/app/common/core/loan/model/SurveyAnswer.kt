package app.common.core.loan.model

/**
 * An application with the documents of the provider's survey: the [answers] by field id.
 */
data class SurveyAnswer(val surveyCode: String?, val providerId: String, val answers: Map<String, String>)
