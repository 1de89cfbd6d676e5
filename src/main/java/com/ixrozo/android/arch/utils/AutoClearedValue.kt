/*
 * Property delegate that holds a value and drops it when the given owner's lifecycle reaches
 * ON_DESTROY, so the reference does not outlive that owner. The observer is attached once at
 * construction and belongs to the constructor's owner, not to thisRef. Reading before the first
 * set, or after destroy, throws IllegalStateException instead of returning null.
 */
package com.ixrozo.android.arch.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AutoClearedValue<T : Any>(lifecycleOwner: LifecycleOwner) : ReadWriteProperty<LifecycleOwner, T> {
    private var cachedValue: T? = null

    init {
        lifecycleOwner.lifecycle.addObserver(
            object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    cachedValue = null
                }
            }
        )
    }

    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): T {
        return cachedValue ?: throw IllegalStateException("should never call auto-cleared-value get when it might not be available")
    }
    override fun setValue(thisRef: LifecycleOwner, property: KProperty<*>, value: T) {
        cachedValue = value
    }
}
