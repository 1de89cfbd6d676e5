package com.ixrozo.common.error

/**
 *  In certain case when we want to get user data or token but the user not logged in exception will be thrown.
 */
class UserNotLoggedInExeption : RuntimeException()
