package com.ixrozo.android.content

import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import okhttp3.RequestBody as f0
import okhttp3.ResponseBody as h0

interface ContentApi {

    /**
     * The leading slash resolves the path against the base URL's host root, not the base path.
     */
    @POST("/object")
    fun uploadFile(
            @Body body: f0
    ): Observable<h0>


}
