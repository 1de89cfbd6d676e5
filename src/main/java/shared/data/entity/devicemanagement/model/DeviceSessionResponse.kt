package shared.data.entity.devicemanagement.model

/**
 * The sessions open on the agent's account (`GET v2/users/sessions/`), this device's marked.
 */
data class DeviceSessionResponse(val sessions: List<DeviceSession>) {
    data class DeviceSession(val id: String, val deviceName: String, val lastActive: String, val isCurrent: Boolean)
}
