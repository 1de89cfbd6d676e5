/*
 * Presenter that also observes a lifecycle and, on ON_STOP, clears the Sms listener by setting it
 * to null.
 */
package com.ixrozo.android.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ixrozo.android.base.presentation.BasePresenter
import lib.core.base.sms.otp.receiver.Sms

class FetchOtpSMSHelper protected constructor() : BasePresenter(), LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun clearReceiver(){
        Sms.setListener(null)
    }
}
