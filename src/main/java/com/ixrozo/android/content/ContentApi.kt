/*
 * Retrofit declaration that posts a raw request body to the object path and emits the unparsed
 * response body.
 */
package com.ixrozo.android.content

import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import okhttp3.RequestBody
import okhttp3.ResponseBody

interface ContentApi {

    @POST("/object")
    fun uploadFile(
            @Body body: RequestBody
    ): Observable<ResponseBody>


}
