package com.ixrozo.android

import androidx.core.content.FileProvider
import com.ixrozo.android.arch.MainApplication
import java.lang.reflect.Method
import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication

/**
 * The app under test: MainApplication, whose Koin is stopped after each test so the next one
 * starts it anew (and whose shared folders and snackbars are forgotten).
 */
class TestMainApplication : MainApplication(), TestLifecycleApplication {

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        stopKoin()
        // FileProvider keeps the folders it shares in a static cache, and the next test's device has folders of its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Material's SnackbarManager keeps this test's last snackbar as its current one: the next test's first snackbar
        // would wait behind it, held only weakly, and be lost if the garbage collector ran meanwhile
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }
}
