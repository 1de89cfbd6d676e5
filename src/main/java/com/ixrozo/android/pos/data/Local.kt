package com.ixrozo.android.pos.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The result of work done at once on the device, as the states a screen observes.
 */
fun <T> local(block: () -> T): LiveData<Resource<T>> = MutableLiveData<Resource<T>>(
    try {
        Resource.Success(block())
    } catch (e: RuntimeException) {
        Resource.Failure(e)
    }
)

/**
 * A call to the server on the IO thread, kept in this CompositeDisposable, as the states a screen
 * observes: Loading, a Loading that ends it, then Success or Failure.
 */
fun <T> CompositeDisposable.call(observable: Observable<T>): LiveData<Resource<T>> =
    (this + observable.compose(IoThreadScheduler())).endingLoading()
