/* Stand-in for the chip-card SDK's listener (see TapcashGo.kt); not part of the app. */
package id.co.bni.tapcashgo.listener

import id.co.bni.tapcashgo.model.TapcashError
import id.co.bni.tapcashgo.model.TapcashResult

interface TapcashListener {
    fun onCardResult(result: TapcashResult?)
    fun onRequestNfc()
    fun onCardError(error: TapcashError?)
    fun onLoading(isProcessing: Boolean)
}
