package app.pos.core.debt.presentation.model

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/**
 * A person in the debt book.
 */
class Debtor(val id: Int = 0, val name: String = "", val phone: String = "") : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<Debtor>()
    }
}

/**
 * A person in the phone's contacts.
 */
class Contact(val name: String, val photo: String?, val phone: String)
