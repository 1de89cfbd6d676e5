package com.ixrozo.android.base.version

import android.content.Context

/**
 * This app's installed package: its name and version code.
 */
class PackageInfoProvider(private val context: Context) {

    val packageName: String
        get() = context.packageName

    @Suppress("DEPRECATION")
    val versionCode: Long
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
}
