package app.common.core.loan.model

/**
 * A provider's offer for the chosen nominal and tenor.
 */
data class ProviderItem(val id: String, val name: String, val description: String, val logoUrl: String?, val adminFee: Double)
