package com.ixrozo.android.catalog

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import io.reactivex.rxjava3.core.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import java.io.File

/** The online shop's photos, sent for the upload that its page opened. */
interface CatalogApi {
    @Multipart
    @POST("v1/warung/{tempId}/photos")
    fun uploadPhotos(@Path("tempId") tempId: String, @Part photos: List<MultipartBody.Part>): Observable<Response<Unit>>
}

class CatalogViewModel(private val api: CatalogApi) : BaseViewModel() {

    /** Sends the photos at [paths] for the upload [id]. */
    fun uploadWarungPhotos(paths: List<String>, id: String): LiveData<Resource<Unit>> = compositeDisposable.call(
        api.uploadPhotos(id, paths.map { File(it).let { file -> MultipartBody.Part.createFormData("photos", file.name, file.asRequestBody("image/jpeg".toMediaType())) } })
            .map { Unit }
    )
}
