package com.ixrozo.android.pos.cashier.activity

import app.module.pos.debt.presentation.adapter.StateAdapter
import lib.core.app.cashier.data.model.CashierReport

/**
 * The cashier's records: a sale in green, an expense in red, unpaid ones said so.
 */
class CashierReportAdapter : StateAdapter<CashierReport.Item>() {
    override fun bind(item: CashierReport.Item) = Triple(
        item.note.ifEmpty { if (item.recordType == "expenses") "Pengeluaran" else "Penjualan" },
        item.date.take(10) + if (item.paymentStatus == "paidoff") "" else " · Belum Lunas",
        if (item.recordType == "expenses") -item.amount else item.amount
    )
}
