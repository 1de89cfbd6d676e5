/*
 * Builds one Retrofit instance lazily from the current Config and reuses it for every service
 * until config is replaced. Each request passes through an OkHttp interceptor. The interceptor
 * adds the bearer token when one is stored and runs the answer through HttpErrorMapper, so error
 * statuses surface as exceptions from the call. initialize must run before getInstance.
 */
package lib.core.api

import android.content.Context
import com.google.gson.Gson
import core.modules.data.user.cache.UserPrefCache
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the app's HTTP client: the base URL config, the session token sent with each call, and
 * server error bodies turned into the com.ixrozo.common.error classes.
 */
class ApiClient private constructor(context: Context) {

    data class Config(val baseUrl: String = "", val timeoutSeconds: Long = 30)

    private val userPrefCache = UserPrefCache(context)

    var config = Config()
        set(value) {
            field = value
            /**
             * Dropping the cached instance makes the next create build with the new base URL and
             * timeout. Services created earlier keep the old instance.
             */
            retrofit = null
        }

    private var retrofit: Retrofit? = null

    fun <T> create(service: Class<T>): T = (retrofit ?: build().also { retrofit = it }).create(service)

    private fun build(): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(config.timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(config.timeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = userPrefCache.authToken
                // The token is read on every request, so a login or logout takes effect without a
                // rebuild. With no token stored, the request goes out unchanged.
                val request = if (token == null) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                HttpErrorMapper.check(chain.proceed(request))
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(config.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }

    companion object {
        private var instance: ApiClient? = null

        /** Binds the client to the application being started (a new one in each test). */
        fun initialize(context: Context) {
            instance = ApiClient(context.applicationContext)
        }

        fun getInstance(): ApiClient = instance ?: throw IllegalStateException("ApiClient is not initialized")
    }
}
