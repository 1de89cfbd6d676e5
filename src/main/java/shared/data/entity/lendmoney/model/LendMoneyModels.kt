package shared.data.entity.lendmoney.model

/** A collateral that a customer's loan can rest on, with the nominals it allows (from [minNominal] to [maxNominal] by [nominalStep]). */
data class CollateralType(val id: String, val name: String, val minNominal: Long, val maxNominal: Long, val nominalStep: Long)

data class CollateralTypesResponse(val data: List<CollateralType> = emptyList())

/** A loan applied for on behalf of a customer, as the list of submissions shows it. */
data class LoanHistory(val id: String, val customerName: String, val collateralType: String, val nominal: Double, val status: String)

/** A page of the submissions, newest first. */
data class LoanHistoryResponse(val data: List<LoanHistory> = emptyList())

/** One submission in full. */
data class LoanDetailResponse(
    val id: String,
    val customerName: String,
    val phoneNumber: String,
    val collateralType: String,
    val nominal: Double,
    val totalMonths: Int,
    val monthlyInstallment: Double,
    val provider: String,
    val status: String,
    val createdAt: String
)

/*
 * The answers and the body of a new application (regions, instalment offers, tenors, terms, the
 * submission): their screens are not taken in yet, so no member of them is read.
 */
class RegionListResponse

class LoanProvidersResponse

class TenorListResponse

class TermsAndConditionsResponse

class LoanSubmitBody
