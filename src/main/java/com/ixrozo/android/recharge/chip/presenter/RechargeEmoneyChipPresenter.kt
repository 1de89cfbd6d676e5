package com.ixrozo.android.recharge.chip.presenter

import android.app.Activity
import android.nfc.NfcAdapter
import android.util.Xml
import id.co.bni.tapcashgo.TapcashGo
import id.co.bni.tapcashgo.listener.TapcashListener
import org.xmlpull.v1.XmlPullParser

/**
 * The chip card over NFC: while reading, the device's reader hands each card tapped on it to the
 * card SDK, which reads its info or writes its balance as the selected SDK type says.
 */
class RechargeEmoneyChipPresenter(private val activity: Activity, private val listener: TapcashListener) {

    private val sdk = TapcashGo(activity, listener)
    private var sdkType = "BNI_TAPCASH_CARD_INFO"

    class CardInfo(private val fields: Map<String, String>) {
        fun cardNumber() = fields["cardNumber"].orEmpty()
        fun serialNumber() = fields["serialNumber"].orEmpty()
        fun expireDate() = fields["expireDate"].orEmpty()
    }

    private fun adapter(): NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)

    /** Reads the cards tapped from now on; without NFC on, asks for it instead. */
    fun startReading() {
        val adapter = adapter()
        if (adapter == null || !adapter.isEnabled) return listener.onRequestNfc()
        adapter.enableReaderMode(activity, { tag ->
            if (sdkType == "BNI_TAPCASH_UPDATE_BALANCE") sdk.updateBalance(tag) else sdk.cardInfo(tag)
        }, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null)
    }

    fun stopReading() {
        adapter()?.takeIf { it.isEnabled }?.disableReaderMode(activity)
    }

    fun selectSdkType(type: String) {
        sdkType = type
    }

    fun selectedSdkType(): String = sdkType

    fun checkNfcAvailable(onAvailable: () -> Unit, action: () -> Unit) = if (adapter() != null) onAvailable() else action()

    fun checkNfcEnabled(onEnabled: () -> Unit, onDisabled: () -> Unit) = if (adapter()?.isEnabled == true) onEnabled() else onDisabled()

    /** The card's info in the SDK's [xml]: each element's text by its name. */
    fun parseCardInfo(xml: String): CardInfo {
        val parser = Xml.newPullParser().apply { setInput(xml.reader()) }
        val fields = mutableMapOf<String, String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.depth > 1) fields[parser.name] = parser.nextText()
        }
        return CardInfo(fields)
    }
}
