package app.module.main.verification.field.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.module.main.verification.VerificationFormRepository
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.common.error.http.FieldError
import com.ixrozo.common.error.http.NotFoundError
import core.app.main.verification.form.model.AreaItem

/**
 * The fields of the verification form being filled (see [VerificationFormRepository]): a document
 * group's, one field, an answer given, and the fields that the server refused.
 */
class FormFieldViewModel(private val repository: VerificationFormRepository) : BaseViewModel() {

    fun getFields(groupId: Int): LiveData<Resource<List<AreaItem>>> = MutableLiveData(
        repository.group(groupId)?.let { group -> Resource.Success(group.fields.map { item(it) }) }
            ?: Resource.Failure(NotFoundError("Dokumen tidak ditemukan"))
    )

    fun getFormField(id: Int): LiveData<Resource<AreaItem>> = MutableLiveData(
        repository.field(id)?.let { Resource.Success(item(it)) } ?: Resource.Failure(NotFoundError("Data tidak ditemukan"))
    )

    fun answer(id: Int, value: String) = repository.answer(id, value)

    /**
     * The server refused [fields] of the verification [verificationCode] (named by field id):
     * they are to be filled again; then [onDone] runs.
     */
    fun submit(verificationCode: String?, fields: List<FieldError>, onDone: () -> Unit) {
        if (verificationCode == repository.code) {
            repository.reject(fields.mapNotNull { field -> field.name.toIntOrNull()?.let { it to field.message } }.toMap())
        }
        onDone()
    }

    private fun item(field: com.ixrozo.data.agent.model.VerificationForm.Field) =
        AreaItem.of(field, repository.answers[field.id], repository.errors[field.id])
}
