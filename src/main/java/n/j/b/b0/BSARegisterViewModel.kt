package n.j.b.b0

import app.core.main.user.profile.UserInteractor
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps the signed-in user's profile (balance, dormant state, agreements) fresh while home is open.
 */
class BSARegisterViewModel(private val userInteractor: UserInteractor) : BaseViewModel() {

    fun startUpdateScheduler() {
        compositeDisposable.add(
            Observable.interval(15, 15, TimeUnit.MINUTES, Schedulers.io())
                .flatMap { userInteractor.fetchUser().onErrorResumeNext { Observable.empty() } }
                .subscribe()
        )
    }
}
