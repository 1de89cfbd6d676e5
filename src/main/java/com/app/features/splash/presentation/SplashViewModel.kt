package com.app.features.splash.presentation

import androidx.lifecycle.LiveData
import app.core.main.user.profile.UserInteractor
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.common.error.UserNotLoggedInExeption
import core.modules.data.user.cache.UserPrefCache
import io.reactivex.rxjava3.core.Observable
import lib.module.domain.user.model.LoginResult

/**
 * Gets the app ready at start: with a saved session it loads the user's profile; without one it
 * fails with [UserNotLoggedInExeption].
 */
class SplashViewModel(
    private val userPrefCache: UserPrefCache,
    private val userInteractor: UserInteractor
) : BaseViewModel() {

    fun prepare(): LiveData<Resource<*>> = compositeDisposable + Observable.defer {
        if (userPrefCache.authToken.isNullOrEmpty()) Observable.error(UserNotLoggedInExeption())
        else userInteractor.fetchUser()
    }.compose(IoThreadScheduler<LoginResult>())
}
