package com.ixrozo.data.agent.model

/**
 * The code that the verification sent (by letter to the store's address) and the agent types in.
 */
data class OtpVerificationRequest(val otp: String)
