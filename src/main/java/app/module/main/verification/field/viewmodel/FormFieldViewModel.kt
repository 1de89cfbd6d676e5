package app.module.main.verification.field.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.module.main.verification.VerificationFormRepository
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.common.error.http.FieldError
import com.ixrozo.common.error.http.NotFoundError
import core.app.main.verification.form.model.AreaItem

/**
 * The fields of the verification form being filled (see [VerificationFormRepository]): a document
 * group's, one field, an answer given, and the fields that the server refused. A group's fields
 * can also be asked one page each ([loadAreas], [pages], [currentArea]).
 */
class FormFieldViewModel(private val repository: VerificationFormRepository) : BaseViewModel() {

    private var areas: List<AreaItem> = emptyList()

    /** The page on screen of the group that [loadAreas] loaded. */
    val pages = MutableLiveData<Int>()

    /** Nothing is loaded for no group (0): a screen that loads its own group later ([fetchAreas]). */
    fun loadAreas(groupId: Int): LiveData<Resource<List<AreaItem>>> = if (groupId == 0) MutableLiveData() else
        getFields(groupId).also { (it.value as? Resource.Success)?.let { fields -> areas = fields.data } }

    fun fetchAreas(groupId: Int) = loadAreas(groupId)

    val selectedIndex get() = pages

    fun currentArea(): LiveData<AreaItem?> = Transformations.map(pages) { areas.getOrNull(it) }

    /** Goes on to the next page; false when this was the last one. */
    fun next(): Boolean {
        val page = (pages.value ?: 0) + 1
        if (page >= areas.size) return false
        pages.value = page
        return true
    }

    /** Forgets the answer given on the page on screen, which the user leaves backwards. */
    fun clearSelection() {
        areas.getOrNull(pages.value ?: 0)?.let { repository.answers.remove(it.id) }
    }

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
