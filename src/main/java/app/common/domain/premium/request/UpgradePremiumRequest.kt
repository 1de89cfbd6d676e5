package app.common.domain.premium.request

/**
 * The upgrade to premium agent, with where the agent's shop stands.
 */
data class UpgradePremiumRequest(val latitude: String, val longitude: String)
