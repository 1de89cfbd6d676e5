package com.ixrozo.data.agent.model

/**
 * A filled form: each question's id with its answer.
 */
data class FormAnswerRequest(val answers: Map<String, String>)
