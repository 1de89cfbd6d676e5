package com.ixrozo.android.arch.data

/**
 * The state of a call a screen observes: still loading, done with its data, or failed.
 */
sealed class Resource<out T> {

    /**
     * [isLoading] is false in the Loading that some calls send just before their result, for
     * screens that take their loading view down only when told to.
     */
    data class Loading<out T>(
        val message: String? = null,
        val data: T? = null,
        val isLoading: Boolean = true
    ) : Resource<T>() {
        val loading: Boolean get() = isLoading
        val isInProgress: Boolean get() = isLoading
        val forced: Boolean get() = isLoading
        val value: Boolean get() = isLoading
    }

    data class Success<out T>(val data: T) : Resource<T>() {
        val item: T get() = data
        val value: T get() = data
    }

    data class Failure<out T>(val error: Throwable) : Resource<T>() {
        val throwable: Throwable get() = error
        val exception: Throwable get() = error
        val value: Throwable get() = error
    }
}
