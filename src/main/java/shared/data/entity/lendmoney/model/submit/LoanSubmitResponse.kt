package shared.data.entity.lendmoney.model.submit

/** The answer to a new application: the submission made and its state. */
data class LoanSubmitResponse(val id: String, val status: String)
