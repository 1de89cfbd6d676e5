package com.ixrozo.common.error.http.model

/**
 * A phone number entry of a OneKlik "need_otp" error body: what the bank calls it and the number.
 */
class MsdnField(val title: String, val phoneNumber: String)
