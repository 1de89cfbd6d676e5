package lib.module.common.logging.api

/**
 * Where the app writes its error log.
 */
interface Logger {

    fun error(message: String, throwable: Throwable)
}
