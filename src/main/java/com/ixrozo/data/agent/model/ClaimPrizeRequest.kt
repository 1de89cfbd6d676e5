package com.ixrozo.data.agent.model

/**
 * A claim of a prize as its [type] ("item" or "balance"); an item goes to the recipient whose form
 * ([recipientCode]) was sent before.
 */
data class ClaimPrizeRequest(val type: String, val recipientCode: String? = null)
