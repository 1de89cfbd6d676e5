package app.core.data.recharge.entity

import com.ixrozo.data.product.remote.model.InquiryValue

/** A bill as the server found it for a customer number: who, how much, and its details. */
data class Inquiry(
    val id: String,
    val productType: String,
    val operatorCode: String,
    val planCode: String,
    val rechargeNo: String,
    val customerName: String,
    val amount: Double,
    val fee: Double,
    val total: Double,
    val details: List<InquiryDetail> = emptyList()
)

data class InquiryDetail(val label: String, val value: InquiryValue)

data class BankList(val banks: List<Bank> = emptyList())

data class Bank(val code: String, val name: String, val fee: Double)
