package com.ixrozo.android.splash.presentation.activity

import android.os.Build
import java.io.File

/**
 * Whether this device is rooted: a build signed with test keys, or an `su` binary where root tools
 * put it.
 */
object RootDetector {

    private val SU_PATHS = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su", "/system/app/Superuser.apk"
    )

    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
}
