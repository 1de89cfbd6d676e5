package com.ixrozo.android.arch.data

/**
 * The state of a call a screen observes: still loading, done with its data, or failed.
 */
sealed class Resource<out T> {

    data class Loading<out T>(val message: String? = null, val data: T? = null) : Resource<T>()

    data class Success<out T>(val data: T) : Resource<T>()

    data class Failure<out T>(val error: Throwable) : Resource<T>()
}
