package com.ixrozo.android

import com.ixrozo.android.arch.MainApplication
import java.lang.reflect.Method
import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication

/**
 * The app under test: MainApplication, whose Koin is stopped after each test so the next one
 * starts it anew.
 */
class TestMainApplication : MainApplication(), TestLifecycleApplication {

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        stopKoin()
    }
}
