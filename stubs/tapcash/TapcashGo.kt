/*
 * Stand-in for the bank's chip-card SDK (id.co.bni.tapcashgo), which no registry serves, and for the
 * card itself; not part of the app. The real SDK talks to the card over NFC (and to the bank to
 * write a top-up on it); this one plays the cards in `cards`, found by the id of the tag that the
 * device's NFC reader hands over, keeping their balance here. A balance update asks the bank's side of
 * the server stand-in (stubs/server/EmoneyRoutes.kt, at the app's api_base_url setting) for the
 * top-ups paid for the card and not yet written, and adds them to the card.
 */
package id.co.bni.tapcashgo

import android.content.Context
import android.nfc.Tag
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import id.co.bni.tapcashgo.listener.TapcashListener
import id.co.bni.tapcashgo.model.TapcashError
import id.co.bni.tapcashgo.model.TapcashResult
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class TapcashGo(private val context: Context, private val listener: TapcashListener) {

    /** A card: its number, serial number, expiry date as the card writes it, and its balance. */
    class Card(val number: String, val serial: String, val expiry: String, var balance: Long)

    /** Reads the card on [tag]: a result whose cardXML holds its number, serial, expiry and balance. */
    fun cardInfo(tag: Tag) = run(tag) { card -> card }

    /** Writes the card's pending top-ups on the card on [tag]: a result with its new balance. */
    fun updateBalance(tag: Tag) = run(tag) { card ->
        val base = context.getString(context.resources.getIdentifier("api_base_url", "string", context.packageName))
        val path = "tapcash/cards/" + card.number.filter { it.isDigit() } + "/updates"
        OkHttpClient().newCall(Request.Builder().url(base + path).post(FormBody.Builder().build()).build())
            .execute().use { response ->
                val body = JsonParser.parseString(response.body!!.string()).asJsonObject
                if (!response.isSuccessful) throw IllegalStateException(body.get("message")?.asString)
                card.balance += body.get("amount").asLong
            }
        card
    }

    private fun run(tag: Tag, work: (Card) -> Card) {
        val main = Handler(Looper.getMainLooper())
        listener.onLoading(true)
        Thread {
            val card = cards[tag.id.joinToString("") { "%02X".format(it) }]
            runCatching { work(card ?: throw IllegalStateException("Kartu tidak dikenali")) }
                .onSuccess { listener.onCardResult(TapcashResult(true, xml(it), it.number, it.balance)) }
                .onFailure { listener.onCardError(TapcashError(it.message ?: "Gagal membaca kartu")) }
            main.post { listener.onLoading(false) }
        }.start()
    }

    private fun xml(card: Card) = "<card><cardNumber>${card.number}</cardNumber><serialNumber>${card.serial}</serialNumber>" +
        "<expireDate>${card.expiry}</expireDate><balance>${card.balance}</balance></card>"

    companion object {
        /** The cards that the device may be tapped with, by their tag's id (hex). */
        val cards = mutableMapOf<String, Card>()

        /** Puts the cards back as they come: one with Rp 25.000 on it. */
        fun reset() {
            cards.clear()
            cards["04A2245B8C1E80"] = Card("7546 0300 1234 5678", "0104-2245-8C1E", "Valid thru Dec 31, 2030", 25_000)
        }

        init { reset() }
    }
}
