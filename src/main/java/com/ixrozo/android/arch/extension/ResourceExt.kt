package com.ixrozo.android.arch.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.ixrozo.android.arch.data.Resource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Subscribes to [observable], keeping the subscription in this CompositeDisposable, and shows its
 * progress as a LiveData: Loading at once, then Success for each item or Failure on error.
 */
operator fun <T> CompositeDisposable.plus(observable: Observable<T>): LiveData<Resource<T>> {
    val data = MutableLiveData<Resource<T>>(Resource.Loading())
    add(observable.subscribe({ data.value = Resource.Success(it) }, { data.value = Resource.Failure(it) }))
    return data
}

/**
 * The same states, with a Loading whose isLoading is false put just before the first Success or
 * Failure.
 */
fun <T> LiveData<Resource<T>>.endingLoading(): LiveData<Resource<T>> = MediatorLiveData<Resource<T>>().apply {
    var loading = true
    addSource(this@endingLoading) {
        if (loading && it !is Resource.Loading) {
            loading = false
            value = Resource.Loading(isLoading = false)
        }
        value = it
    }
}
