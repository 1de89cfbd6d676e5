/*
 * Announces the download with a toast, then fetches the URL on a new background thread with the
 * stored bearer token and the mime type as Accept. It streams the body into the public Downloads
 * folder and posts the outcome toast to the main thread.
 */
package lib.core.app.download

import android.app.Application
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import core.modules.data.user.cache.UserPrefCache
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import javax.inject.Inject

/**
 * Downloads a file that the app's server makes (with the agent's session) into the device's
 * Downloads folder, and says when it is there or that it failed.
 */
class DownloadHandler @Inject constructor(private val application: Application) {

    private val main = Handler(Looper.getMainLooper())

    fun download(url: String, fileName: String, mimeType: String) {
        Toast.makeText(application, "Mengunduh $fileName", Toast.LENGTH_SHORT).show()
        Thread {
            // Any exception, including a non-2xx status turned into an IOException, leaves saved
            // null and produces the failure toast.
            val saved = try {
                val request = Request.Builder().url(url).header("Accept", mimeType)
                    .header("Authorization", "Bearer ${UserPrefCache(application).authToken}").build()
                OkHttpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
                    // mkdirs creates the folder if it is missing. A file of the same name is
                    // overwritten.
                    File(dir, fileName).also { file -> response.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
                }
            } catch (e: Exception) {
                null
            }
            // The toast is posted to the main looper because this code runs on the worker thread.
            main.post {
                val message = if (saved != null) "$fileName tersimpan di Download" else "Gagal mengunduh $fileName"
                Toast.makeText(application, message, Toast.LENGTH_LONG).show()
            }
        }.start()
    }
}
