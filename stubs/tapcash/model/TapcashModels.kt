/* Stand-in for the chip-card SDK's answers (see TapcashGo.kt); not part of the app. */
package id.co.bni.tapcashgo.model

class TapcashResult(private val success: Boolean, val cardXML: String, val cardNumber: String, val balance: Long) {
    fun isSuccess() = success
}

class TapcashError(val errorMsg: String)
