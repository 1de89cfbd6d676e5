package app.core.data.recharge.entity.remote

/** The products sold at one fixed plan, by product type. */
data class RechargeProductList(val products: List<RechargeProductItem> = emptyList())

data class RechargeProductItem(val type: String, val planCode: String, val amount: String)

data class ProductVersion(val version: String)

data class BankOwner(val inquiryId: String, val accountName: String)

data class BankTransferTerms(val terms: String)

data class BankTransferValidation(val valid: Boolean)
