/*
 * Uploads photos through CatalogApi and reports the result as LiveData.
 */
package com.ixrozo.android.catalog

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Each path becomes a multipart part named "photos", with the file's name and type image/jpeg. The
 * response is mapped to Unit and run through call on compositeDisposable.
 */
class CatalogViewModel(private val api: CatalogApi) : BaseViewModel() {

    /** Sends the photos at [paths] for the upload [id]. */
    fun uploadWarungPhotos(paths: List<String>, id: String): LiveData<Resource<Unit>> = compositeDisposable.call(
        api.uploadPhotos(id, paths.map { File(it).let { file -> MultipartBody.Part.createFormData("photos", file.name, file.asRequestBody("image/jpeg".toMediaType())) } })
            .map { Unit }
    )
}
