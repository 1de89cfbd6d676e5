package com.ixrozo.data.agent.model

/**
 * A report on the directory's shop [shopId]: the reason's id and its text (or the user's words).
 */
data class ReportRequest(val shopId: String, val reason: String, val detail: String)
