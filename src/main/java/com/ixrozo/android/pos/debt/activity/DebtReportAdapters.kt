package com.ixrozo.android.pos.debt.activity

import app.module.pos.debt.presentation.adapter.StateAdapter
import shared.core.app.debt.data.model.DebtReport

/**
 * The entries of the debt book's report, by debtor.
 */
class POSDebtReportAdapter : StateAdapter<DebtReport.Row>() {
    override fun bind(item: DebtReport.Row) = Triple(item.name, "${item.date.take(10)} ${item.note}".trim(), item.amount)
}

/**
 * The entries of one debtor's report.
 */
class DebtReportAdapter : StateAdapter<DebtReport.Row>() {
    override fun bind(item: DebtReport.Row) = Triple(item.date.take(10), item.note, item.amount)
}
