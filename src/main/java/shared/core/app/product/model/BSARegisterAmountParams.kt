package shared.core.app.product.model

import com.google.gson.Gson
import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/**
 * A branchless savings account being opened, handed from step to step: the product (its schema,
 * biller and limits), the first deposit, the customer's ID card, the photos, and the order id that
 * the bank's form gives back.
 */
class BSARegisterAmountParams(
    val schemaName: String,
    val billerName: String,
    val schemaCode: String,
    val maximum: Double,
    val minimum: Double,
    val categoryCode: String = "",
    val typeCode: String = "",
    /** Where the bank's registration form lives. */
    val baseUrl: String = ""
) : JsonParcelable() {

    var amount: Double = 0.0
        private set
    var identityNumber: String = ""
    var identityExpiryDate: String = ""
    var idCardPhoto: String = ""
    var profilePhoto: String = ""
    private var orderId: String = ""

    fun minAmount() = minimum

    fun maxAmount() = maximum

    fun setAmount(amount: Long) {
        this.amount = amount.toDouble()
    }

    fun setOrderId(id: String) {
        orderId = id
    }

    val productCode get() = schemaCode
    val initialDeposit get() = amount
    val idNumber get() = identityNumber
    val idExpiry get() = identityExpiryDate
    val expiryDate get() = identityExpiryDate

    /** The customer, as the photos and the confirmation name them: by the ID card's number. */
    val name get() = identityNumber

    /** What the registration carries besides the amount, as a JSON list of name and value. */
    val paramsJson: String
        get() = Gson().toJson(listOf("registrationId" to orderId, "identityNumber" to identityNumber, "identityExpiryDate" to identityExpiryDate)
            .map { (name, value) -> mapOf("name" to name, "value" to value) })

    companion object {
        @JvmField
        val CREATOR = jsonCreator<BSARegisterAmountParams>()
    }
}
