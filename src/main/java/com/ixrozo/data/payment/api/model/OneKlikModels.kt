package com.ixrozo.data.payment.api.model

/** What the card SDK starts from: a one-time token, the bank's public key and the user it is for. */
class SdkToken(val token: String = "", val publicKey: String = "", val userId: String = "")

/** Asks the bank to send the OTP of the payment [requestId] to [credential] (a phone number). */
class OtpRequest(val requestId: String, val credential: String, val reference: String)

/** The agent's registered debit cards. */
class XcoCredentialList(val credentials: List<XcoCredential> = emptyList())

/** One registered card: its id at the bank, its masked number and its daily limit. */
class XcoCredential(val xcoId: String = "", val maskedNumber: String = "", val limit: Double = 0.0)
