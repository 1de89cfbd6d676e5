/*
 * IOException base for most error types here; it exposes a nullable errorDetail.
 */
package com.ixrozo.commonandroid.exception

import java.io.IOException

open class ExtendableIoError : IOException() {
    val errorDetail: String? = null
}
