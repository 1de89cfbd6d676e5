/*
 * Open ExtendableIoError subtype, so it carries errorDetail and is an IOException.
 */
package com.ixrozo.commonandroid.exception

open class MaintenanceError : ExtendableIoError()
