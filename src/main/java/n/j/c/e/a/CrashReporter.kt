// Stand-in for the crash-reporting service, which can't be had here: reports go to Logcat.
package n.j.c.e.a

import android.util.Log

class CrashReporter {

    fun reportError(message: String) {
        Log.e("CrashReporter", message)
    }
}
