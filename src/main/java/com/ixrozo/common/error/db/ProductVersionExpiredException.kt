/*
 * Unchecked exception that extends RuntimeException directly, not CacheException.
 */
package com.ixrozo.common.error.db

class ProductVersionExpiredException : RuntimeException()
