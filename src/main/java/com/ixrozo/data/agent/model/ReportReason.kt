package com.ixrozo.data.agent.model

/**
 * A reason for reporting a shop in the directory; [reasonId] "OTHER" asks for the user's own words.
 */
data class ReportReason(val reasonId: String = "", val description: String = "")
