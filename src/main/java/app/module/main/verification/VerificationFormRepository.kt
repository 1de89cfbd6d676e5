package app.module.main.verification

import com.ixrozo.android.form.group.activity.GroupActivity.Document
import com.ixrozo.data.agent.model.VerificationForm

/**
 * The verification form being filled: its fields by document group, and the answers and the
 * server's rejections so far, kept until the form is sent. One form at a time.
 */
class VerificationFormRepository {

    var code: String? = null
        private set
    var form = VerificationForm()
        private set
    val answers = mutableMapOf<Int, String>()
    val errors = mutableMapOf<Int, String>()

    /** Starts on [form] for the verification [code]; the answers stay while it is the same one. */
    fun open(code: String, form: VerificationForm) {
        if (this.code != code) {
            answers.clear()
            errors.clear()
        }
        this.code = code
        this.form = form
    }

    fun group(groupId: Int): VerificationForm.Group? = form.groups.find { it.id == groupId }

    fun field(id: Int): VerificationForm.Field? = form.groups.flatMap { it.fields }.find { it.id == id }

    fun answer(id: Int, value: String) {
        answers[id] = value
        errors.remove(id)
    }

    /** The server refused these fields: their answers go, their messages stay to be shown. */
    fun reject(fields: Map<Int, String>) {
        fields.forEach { (id, message) ->
            answers.remove(id)
            errors[id] = message
        }
    }

    fun isFilled(field: VerificationForm.Field) = !answers[field.id].isNullOrEmpty()

    /** The form's documents, each filled when all its required fields are. */
    fun documents(): List<Document> = form.groups.map { group ->
        Document(
            groupId = group.id,
            title = group.title,
            isRequired = group.fields.any { it.isRequired },
            isFilled = group.fields.filter { it.isRequired }.all { isFilled(it) }
        )
    }

    fun clear() {
        code = null
        form = VerificationForm()
        answers.clear()
        errors.clear()
    }
}
