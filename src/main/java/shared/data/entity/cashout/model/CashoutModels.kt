package shared.data.entity.cashout.model

import com.ixrozo.android.paylater.withdrawal.model.PayLaterInquiryResult

/** A withdrawal found by its token or QR code. */
typealias CheckInquiryResponse = PayLaterInquiryResult

/** A withdrawal paid out: its token. */
data class TokenSubmitBody(val token: String)
