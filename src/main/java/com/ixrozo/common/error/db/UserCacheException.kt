/*
 * Open CacheException subtype, and TokenNotFound extends it, so catching either one catches
 * TokenNotFound.
 */
package com.ixrozo.common.error.db

open class UserCacheException : CacheException()
