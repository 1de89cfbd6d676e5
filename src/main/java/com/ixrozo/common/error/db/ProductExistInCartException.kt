package com.ixrozo.common.error.db

/**
 * Throw when trying to add product into cart and already exist on the cart
 */
class ProductExistInCartException : RuntimeException()
