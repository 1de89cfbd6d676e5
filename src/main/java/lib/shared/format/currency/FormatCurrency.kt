package lib.shared.format.currency

import com.ixrozo.common.extension.formatCurrency

/** [value] as rupiah: 15000 gives "Rp 15.000". */
fun formatCurrency(value: Number) = "Rp ${value.toDouble().formatCurrency()}"
