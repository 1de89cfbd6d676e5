package com.ixrozo.common.error.db

/**
 * Throw when the cache is expired
 */
class CacheExpiredException : RuntimeException()
