package core.app.main.verification.form.model

import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.ixrozo.data.agent.model.VerificationForm
import core.app.main.verification.form.fragment.AddressFieldFragment
import core.app.main.verification.form.fragment.DropdownFieldFragment
import core.app.main.verification.form.fragment.PhotoFieldFragment
import core.app.main.verification.form.fragment.SelfieFieldFragment
import core.app.main.verification.form.fragment.TextFieldFragment

/**
 * One field of the verification form with its answer so far ("" when none) and the server's
 * [error] for it, if it refused the last one; [fragment] makes a new screen part that asks for it.
 */
sealed class AreaItem(val definition: VerificationForm.Field, val answer: String, val error: String?) {

    val id: Int get() = definition.id
    val title: String get() = definition.label
    val label: String get() = definition.label
    val description: String get() = definition.description
    val isRequired: Boolean get() = definition.isRequired
    val isFilled: Boolean get() = answer.isNotEmpty()

    abstract val fragment: Fragment

    class Nik(definition: VerificationForm.Field, answer: String, error: String?) : AreaItem(definition, answer, error) {
        override val fragment: Fragment get() = TextFieldFragment.create(id, numeric = true)
    }

    class Text(definition: VerificationForm.Field, answer: String, error: String?) : AreaItem(definition, answer, error) {
        override val fragment: Fragment get() = TextFieldFragment.create(id, numeric = false)
    }

    /** The answer is the photo, a JPEG in Base64. */
    open class Photo(definition: VerificationForm.Field, answer: String, error: String?) : AreaItem(definition, answer, error) {
        override val fragment: Fragment get() = PhotoFieldFragment.create(id)
    }

    /** The answer is a photo of the face that passed the liveness check, a JPEG in Base64. */
    class Selfie(definition: VerificationForm.Field, answer: String, error: String?) : Photo(definition, answer, error) {
        override val fragment: Fragment get() = SelfieFieldFragment.create(id)
    }

    /** The answer is a JSON object of the parts, the map part being "lat,lng". */
    class Address(definition: VerificationForm.Field, answer: String, error: String?) : AreaItem(definition, answer, error) {
        val province: JsonObject get() = part("province")
        val city: JsonObject get() = part("city")
        val district: JsonObject get() = part("district")
        val village: JsonObject get() = part("village")
        val postalCode: JsonObject get() = part("postalCode")
        val address: JsonObject get() = part("address")
        val map: JsonObject get() = part("map")

        private fun part(name: String): JsonObject = definition.parts?.getAsJsonObject(name) ?: JsonObject()

        override val fragment: Fragment get() = AddressFieldFragment.create(id)

        companion object {
            val PARTS = listOf("province", "city", "district", "village", "postalCode", "address", "map")
        }
    }

    /** The answer is the name of the option chosen among those the server lists at the field's url. */
    class Dropdown(definition: VerificationForm.Field, answer: String, error: String?) : AreaItem(definition, answer, error) {
        val selectedLabel: String get() = answer
        override val fragment: Fragment get() = DropdownFieldFragment.create(id)
    }

    companion object {
        fun of(field: VerificationForm.Field, answer: String?, error: String?): AreaItem = when (field.type) {
            "nik" -> Nik(field, answer.orEmpty(), error)
            "photo" -> Photo(field, answer.orEmpty(), error)
            "selfie" -> Selfie(field, answer.orEmpty(), error)
            "address" -> Address(field, answer.orEmpty(), error)
            "dropdown" -> Dropdown(field, answer.orEmpty(), error)
            else -> Text(field, answer.orEmpty(), error)
        }
    }
}
