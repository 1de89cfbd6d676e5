package com.ixrozo.common.error.http.model

/**
 * A phone number entry of a OneKlik "need_otp" error body.
 */
class MsdnField
