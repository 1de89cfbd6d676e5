/*
 * Extends the form input with a stream of short prefixes of what the user types.
 * subscribeOperatorFinder attaches a text watcher and waits for a pause in typing of
 * getTimeoutType milliseconds. It then cuts the text to maxLength characters, drops empty results
 * and calls func on the main thread, while ErrorIgnorer swallows errors.
 */
package com.ixrozo.design.atom.input

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import java.util.concurrent.TimeUnit

open class CardOrderFormPhoneInput @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : CardOrderFormInput(context, attrs, defStyleAttr) {

    private val timeoutMillis: Long = 300

    /**
     * Defaults to 300 ms, and subclasses can override it to change the debounce pause.
     */
    open fun getTimeoutType(): Long {
        return timeoutMillis
    }

    @SuppressLint("CheckResult")
    fun subscribeOperatorFinder(maxLength: Int = 5, func: (String) -> Unit) {
        // Each call adds its own watcher and pipeline: typing 0812345 and then pausing, with
        // maxLength 5, calls func once with 08123.
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            formEditText.addTextChangedListener(TextChangeEmitter(emitter))
        })
                .debounce(getTimeoutType(), TimeUnit.MILLISECONDS)
                .limitToPrefix(maxLength)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(func, ErrorIgnorer)
    }

    // cuts each text to at most maxLength characters and drops empty results
    private fun Observable<String>.limitToPrefix(maxLength: Int): Observable<String> {
        return map(PrefixMapper(maxLength)).filter(NonEmptyPredicate)
    }
}
