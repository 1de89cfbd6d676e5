/*
 * Downloads a file over HTTP on a new background thread, sending each given header, and writes it
 * into the app's cache directory under the given name. It then switches to the main thread to show
 * a failure toast or open a share chooser for the file as a PDF. The chooser gets a content URI
 * with read permission granted. Each call starts its own thread and its own OkHttpClient.
 */
package core.module.app.share

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.FileProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Fetches a PDF from the app's server (with [share]'s headers) into the app's cache, then shares it
 * through the app that the user chooses.
 */
class ShareHelper(private val activity: Activity) {

    /**
     * Results are posted here, because toasts and starting activities must run on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    fun share(activity: Activity, fileName: String, headers: Map<String, String>, url: String) {
        Thread {
            // Any exception becomes a null file and so the toast, including the one thrown for a
            // non-2xx status.
            val file = try {
                val request = Request.Builder().url(url).apply { headers.forEach { (k, v) -> header(k, v) } }.build()
                OkHttpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                    // A cached file of the same name is overwritten.
                    File(activity.cacheDir, fileName).also { f -> response.body!!.byteStream().use { input -> f.outputStream().use { input.copyTo(it) } } }
                }
            } catch (e: Exception) {
                null
            }
            main.post {
                if (file == null) {
                    Toast.makeText(this.activity, "Gagal membuat PDF", Toast.LENGTH_SHORT).show()
                } else {
                    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                    val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(Intent.createChooser(send, fileName))
                }
            }
        }.start()
    }
}
