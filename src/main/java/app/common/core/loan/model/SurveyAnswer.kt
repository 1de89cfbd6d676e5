package app.common.core.loan.model

/**
 * An application with the documents of the provider's survey.
 */
data class SurveyAnswer(val surveyCode: String?, val providerId: String)
