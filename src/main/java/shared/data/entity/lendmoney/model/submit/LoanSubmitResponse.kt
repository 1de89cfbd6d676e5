package shared.data.entity.lendmoney.model.submit

/** The answer to a new application (its screen is not taken in yet). */
class LoanSubmitResponse
