package com.ixrozo.data.agent.model

/**
 * The device's push token, for the server to send it messages.
 */
data class FcmTokenRequest(val token: String)
