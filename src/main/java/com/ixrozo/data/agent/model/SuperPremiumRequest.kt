package com.ixrozo.data.agent.model

/**
 * The upgrade to super agent: the survey whose answers back it.
 */
data class SuperPremiumRequest(val surveyCode: String)
