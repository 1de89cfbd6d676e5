/*
 * Unchecked exception with the fixed message "out of stock".
 */
package com.ixrozo.android.pos.main.exceptions

class POSOutOfStockException : RuntimeException("out of stock")
