package com.ixrozo.data.agent.model

/**
 * The terms of claiming a prize (HTML) and the tax that the agent pays on it, in rupiah.
 */
data class PrizeTermsAndConditions(val content: String = "", val tax: Double = 0.0)
