package com.ixrozo.common.error.db

//Throw if the token not found in cache
class TokenNotFound : UserCacheException()
