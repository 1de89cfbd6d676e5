package lib.shared.format.number

import com.ixrozo.common.extension.formatCurrency

/** [value] with the thousands marked: 15000 gives "15.000". */
fun formatNumber(value: Number) = value.toDouble().formatCurrency()
