/*
 * Sits in the OkHttp interceptor chain. check returns a 2xx response untouched. Otherwise it reads
 * the JSON body and throws whatever map picks from the status and the body's code. Every result of
 * map is an IOException, so OkHttp and Retrofit report it as the call's failure.
 */
package lib.core.api

import com.google.gson.Gson
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.CommonError
import com.ixrozo.common.error.http.FieldError
import com.ixrozo.common.error.http.ForbiddenError
import com.ixrozo.common.error.http.HttpNotFoundError
import com.ixrozo.common.error.http.InternalServerError
import com.ixrozo.common.error.http.InvalidAuthHeaderError
import com.ixrozo.common.error.http.InvalidCouponError
import com.ixrozo.common.error.http.InvalidPromoCodeError
import com.ixrozo.common.error.http.LoginFailedError
import com.ixrozo.common.error.http.MaintenanceError
import com.ixrozo.common.error.http.NeedOTPError
import com.ixrozo.common.error.http.OneKlikNeedOtpError
import com.ixrozo.common.error.http.model.MsdnField
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.common.error.http.OrderAlreadyPaidError
import com.ixrozo.common.error.http.PaymentFailedError
import com.ixrozo.common.error.http.TokenInvalidError
import com.ixrozo.common.error.http.TooManyRequestError
import com.ixrozo.common.error.http.UnauthorizedError
import com.ixrozo.common.error.http.UnprocessableEntityError
import com.ixrozo.common.error.http.WalletFailedError
import com.ixrozo.common.error.http.UserBlockedError
import com.ixrozo.common.error.http.ValidationError
import java.io.IOException
import okhttp3.Response

/**
 * Turns a server error answer, with its body `{"code", "message", "fields"}`, into the error
 * class for its status and code; a successful answer passes through.
 */
object HttpErrorMapper {

    /**
     * Gson fills this by reflection, so keys missing from the body stay null.
     */
    private class ErrorBody(val code: String?, val message: String?, val fields: List<FieldError>?)

    fun check(response: Response): Response {
        if (response.isSuccessful) return response
        /**
         * Reading the body consumes it. A body that is absent or not valid JSON ends as null. The
         * code then falls back to "", the message to the HTTP status text, and the fields to none.
         */
        val body = try {
            Gson().fromJson(response.body?.string(), ErrorBody::class.java)
        } catch (e: Exception) {
            null
        }
        throw map(response.code, body?.code ?: "", body?.message ?: response.message, body?.fields.orEmpty())
    }

    /**
     * Statuses not listed, such as 500 or 502, become InternalServerError. Under 400, 401, 404 and
     * 422, codes not listed become that status's generic class. 403, 429 and 503 pass the code
     * along without choosing by it.
     */
    fun map(status: Int, code: String, message: String, fields: List<FieldError>): IOException = when (status) {
        400 -> if (code == "CommonError") CommonError(message) else BadRequestError(code, message)
        401 -> when (code) {
            "INVALID_AUTH_HEADER" -> InvalidAuthHeaderError(message)
            "LoginFailedError" -> LoginFailedError(message)
            "UserBlockedError" -> UserBlockedError(message)
            "NeedOTPError" -> NeedOTPError(message, fields)
            else -> UnauthorizedError(code, message)
        }
        403 -> ForbiddenError(code, message)
        404 -> if (code == "NotFoundError") NotFoundError(message) else HttpNotFoundError(code, message)
        // For need_otp the fields are split. sessionId and referenceId supply the ids, and every
        // other field becomes an MsdnField, with a null value turned into "". Example:
        // [sessionId=s1, referenceId=r1, phone=p] gives session s1, reference r1, and one
        // MsdnField phone=p. An absent id becomes "".
        422 -> when (code) {
            "ValidationError" -> ValidationError(message, fields)
            "TokenInvalidError" -> TokenInvalidError(message)
            "InvalidPromoCodeError" -> InvalidPromoCodeError(message)
            "InvalidCouponError" -> InvalidCouponError(message)
            "OrderAlreadyPaidError" -> OrderAlreadyPaidError(message)
            "PaymentFailedError" -> PaymentFailedError(message)
            "need_otp" -> fields.partition { it.name == "sessionId" || it.name == "referenceId" }.let { (ids, phones) ->
                OneKlikNeedOtpError(message, phones.map { MsdnField(it.name, it.value.orEmpty()) },
                    ids.find { it.name == "sessionId" }?.value.orEmpty(), ids.find { it.name == "referenceId" }?.value.orEmpty())
            }
            "WalletFailedError" -> WalletFailedError(message)
            else -> UnprocessableEntityError(code, message)
        }
        429 -> TooManyRequestError(code, message)
        503 -> MaintenanceError(code, message)
        else -> InternalServerError(message)
    }
}
