package app.common.core.loan.model

/**
 * A piece of the agent's identity that a provider already holds, shown before applying; the
 * store's place comes with its coordinates.
 */
data class KycData(val title: String, val value: String, val latitude: Double? = null, val longitude: Double? = null)
