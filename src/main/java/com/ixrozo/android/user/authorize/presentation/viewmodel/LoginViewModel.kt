/*
 * Drives the login screen: a password login that may need a one-time code, plus a
 * phone-registration check. login() builds a deferred stream that either demands an OTP through
 * NeedOTPError or calls loginWithPassword and then fetchUser. Shared mutable fields carry state
 * between attempts: credentials, OTP identifiers, request and failure counters, and otpRequested.
 * Errors raise the counters and start a two-minute timer, and success clears them. When the timer
 * finishes, or finishCountdown() is called, otpRequested and the countdown value are cleared.
 */
package com.ixrozo.android.user.authorize.presentation.viewmodel

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.data.preference.repository.UserPreferenceDataRepository
import app.core.main.user.authorize.interactor.LoginInteractor
import app.core.main.user.profile.UserInteractor
import lib.module.domain.user.model.LoginResult as LoginResponse
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.common.error.http.FieldError
import com.ixrozo.common.error.http.NeedOTPError
import io.reactivex.rxjava3.core.Observable

class LoginViewModel(
  private val loginInteractor: LoginInteractor,
  private val userPreferenceDataRepository: UserPreferenceDataRepository,
  private val userInteractor: UserInteractor
) : BaseViewModel() {

  /**
   * Set from outside. Together with otpDevice and otpType, it is sent back as a FieldError when an
   * OTP is demanded.
   */
  var phoneVerificationId: String? = null
  var otpDevice: String? = null
  var otpType: String? = null

  /**
   * True when the last login() call got a non-empty code; an empty string counts as no code.
   */
  val isOtpCodeProvided: Boolean
    get() = hasOtpCode
  private var hasOtpCode = false

  var isOtpRequested: Boolean
    get() = otpRequested
    set(value) {
      otpRequested = value
    }
  private var otpRequested = false
  var password = ""
  var username = ""
  var otpSecret = ""
  var otpToken = ""
  private var otpRequestCount = 0
  var passwordFailCount = 0

  val otpCountData = MutableLiveData<Int>().apply {
    value = 0
  }

  private val countdownData = MutableLiveData<Long>()
  val countdownSeconds: LiveData<Long>
    get() = countdownData

  // two-minute cooldown, ticking every second
  private val countdownTimer = object : CountDownTimer(120000L, 1000) {
    override fun onFinish() = resetOtpState()
    override fun onTick(countdown: Long) {
      // CountDownTimer passes the milliseconds left, so values run from about 119000 downward by
      // 1000 per tick.
      countdownData.value = countdown
    }
  }

  fun resetOtpRequestCount() {
    otpRequestCount = 0
  }

  /**
   * cancel() does not trigger onFinish, so onFinish is called directly to clear the OTP state at
   * once.
   */
  fun finishCountdown() {
    countdownTimer.cancel()
    countdownTimer.onFinish()
  }

  private fun resetOtpState() {
    countdownData.value = null
    otpRequested = false
  }

  /**
   * The repository result only triggers the server check, and a null value from checkPhone maps to
   * false.
   */
  fun checkPhoneRegistered(phoneNumber: String): LiveData<Resource<Boolean>> =
    compositeDisposable + (
        userPreferenceDataRepository.isPhoneRegistered(phoneNumber).flatMap {
          loginInteractor.checkPhone(phoneNumber).map { it.value ?: false }
        }
        ).compose(IoThreadScheduler())

  fun login(otpCode: String? = null): LiveData<Resource<LoginResponse>> {
    hasOtpCode = !otpCode.isNullOrEmpty()

    // Deferred so the fields and counters are read when the stream is subscribed, not when login()
    // is called.
    return compositeDisposable + Observable.defer {
      val type = otpType
      val verificationId = phoneVerificationId
      val device = otpDevice
      // The caller gets NeedOTPError carrying the three identifiers only when an OTP is pending,
      // all three are set, and neither a code nor otpSecret is given. If any identifier is
      // missing, the call falls through to a normal attempt.
      if (otpRequested && verificationId != null && device != null && otpCode == null && type != null && otpSecret.isEmpty()) {
        val errors = listOf(
          FieldError("otpType", type),
          FieldError("phoneVerificationId", verificationId),
          FieldError("otpDevice", device)
        )
        throw NeedOTPError("Need OTP Error", errors)
      } else {
        // A counter reaches 3 after three failures. The next attempt throws and resets the
        // counter, so the attempt after that starts fresh.
        if (otpRequestCount >= 3) {
          otpRequestCount = 0
          throw OtpTooManyRequest()
        }
        if (passwordFailCount >= 3) {
          passwordFailCount = 0
          throw PasswordTooManyRequest()
        }
        // The verification id is sent only with a code; a plain password login sends null for
        // both.
        val verification = if (otpCode != null) phoneVerificationId else null
        loginInteractor
          .loginWithPassword(
            "password",
            username,
            password,
            verification,
            otpCode
          )
          .flatMap {
            userInteractor.fetchUser()
          }
          .doOnError {
            // Both error kinds mark an OTP as requested and restart the two-minute timer; only the
            // counter that is raised differs.
            if (it is NeedOTPError) {
              otpRequestCount++
              otpRequested = true
              countdownTimer.start()
            } else {
              passwordFailCount++
              otpRequested = true
              countdownTimer.start()
            }
          }
          .doOnNext {
            // Success clears the counters and credentials. otpRequested stays as it is until the
            // timer ends.
            otpRequestCount = 0
            passwordFailCount = 0
            username = ""
            password = ""
            phoneVerificationId = null
          }
          .compose(IoThreadScheduler())
      }
    }
  }

  class PasswordTooManyRequest : RuntimeException()

  class OtpTooManyRequest : RuntimeException()
}
