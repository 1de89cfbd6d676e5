package base.module.shared.model.request

/**
 * Where the agent is, as the location service gave it ("" when it gave none).
 */
data class LocationParams(val latitude: String = "", val longitude: String = "")
