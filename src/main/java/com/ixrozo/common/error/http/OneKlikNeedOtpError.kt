package com.ixrozo.common.error.http

import com.ixrozo.common.error.http.model.MsdnField

/**
 * Status 422 with code "need_otp". msdnList carries the MsdnField entries.
 */
class OneKlikNeedOtpError(message: String, val msdnList: List<MsdnField>)
    : UnprocessableEntityError("need_otp", message)
