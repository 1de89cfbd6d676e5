/*
 * Open unchecked base that UserCacheException extends, so one catch covers both.
 */
package com.ixrozo.common.error.db

open class CacheException : RuntimeException()
