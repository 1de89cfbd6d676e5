/*
 * Checks a phone number's format and exchanges credentials for a token. The access token is
 * written to UserPrefCache as the response passes through.
 */
package app.core.main.user.authorize.interactor

import app.core.data.user.entity.phone.PhoneFormatCheck
import com.ixrozo.data.auth.api.AuthApi
import com.ixrozo.data.user.api.UserApi
import core.modules.data.user.cache.UserPrefCache
import io.reactivex.rxjava3.core.Observable
import shared.data.entity.auth.model.TokenRequest
import shared.data.entity.auth.model.TokenResponse

/**
 * Logs in against the server and keeps the session token for the calls that follow.
 */
class LoginInteractor(
    private val authApi: AuthApi,
    private val userApi: UserApi,
    private val userPrefCache: UserPrefCache
) {

    /**
     * A null body throws inside map and reaches subscribers as an error.
     */
    fun checkPhone(phoneNumber: String): Observable<PhoneFormatCheck> =
        userApi.checkPhoneFormat(phoneNumber).map { it.body()!! }

    /**
     * doOnNext stores the access token before the response reaches the subscriber; a failed call
     * or a null body stores nothing.
     */
    fun loginWithPassword(
        grantType: String,
        username: String,
        password: String,
        phoneVerificationId: String?,
        otp: String?
    ): Observable<TokenResponse> =
        authApi.auth(TokenRequest(grantType, username, password, phoneVerificationId, otp))
            .map { it.body()!! }
            .doOnNext { userPrefCache.authToken = it.accessToken }
}
