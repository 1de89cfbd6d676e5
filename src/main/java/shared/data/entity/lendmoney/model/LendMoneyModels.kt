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

/** A region of an address: a province, a city (kabupaten), a district (kecamatan) or a village (kelurahan). */
data class Region(val id: String, val name: String)

data class RegionListResponse(val data: List<Region> = emptyList())

/** A number of months that a collateral type can be lent over. */
data class Tenor(val id: String, val totalMonths: Int)

data class TenorListResponse(val data: List<Tenor> = emptyList())

/** A provider's offer for the nominal over the months: its tenor and its instalment. */
data class LoanOffer(
    val tenorId: String, val provider: String, val collateralType: String, val totalMonths: Int, val monthlyRatePercent: Double, val monthlyInstallment: Double
)

data class LoanProvidersResponse(val data: List<LoanOffer> = emptyList())

data class TermsAndConditions(val content: String)

data class TermsAndConditionsResponse(val data: TermsAndConditions)

/** A new application: the provider's tenor, the nominal, the customer, the address's regions and street, the collateral. */
data class LoanSubmitBody(
    val tenorId: String,
    val loanNominal: String,
    val name: String,
    val nik: String,
    val phoneNumber: String,
    val email: String,
    val occupation: String,
    val provinceId: String,
    val cityId: String,
    val districtId: String,
    val villageId: String,
    val address: String,
    val warrantyType: String,
    val warrantyYear: String?
)
