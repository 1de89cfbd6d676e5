package com.ixrozo.common.error.http

import com.ixrozo.common.error.http.model.MsdnField

/**
 * Status 422 with code "need_otp". msdnList carries the MsdnField entries, the phones that the
 * bank can send the payment's OTP to; sessionId and referenceId name the payment at the bank.
 */
class OneKlikNeedOtpError(message: String, val msdnList: List<MsdnField>, val sessionId: String = "", val referenceId: String = "")
    : UnprocessableEntityError("need_otp", message)
