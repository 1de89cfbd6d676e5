/*
 * Unchecked exception for a missing network connection, with a fixed message.
 */
package com.ixrozo.android.arch.exceptions

class NetworkException : RuntimeException("Not connected to Network")
