/*
 * Open subtype of plain IOException, without ExtendableIoError or its errorDetail property.
 */
package com.ixrozo.commonandroid.exception

import java.io.IOException

open class InternalServerError: IOException()
