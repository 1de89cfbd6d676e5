package app.core.feature.file

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Files that screens attach or fetch.
 */
object FileUtils {

    /**
     * Downloads [url] into the public Downloads folder as [fileName], with the system's download
     * notification.
     */
    /** Whether the file at [path] is no larger than 10 MB, the most that an upload takes. */
    fun isFileSizeValid(path: String): Boolean = java.io.File(path).length() <= 10L * 1024 * 1024

    fun download(context: Context, url: String, fileName: String) {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    /**
     * A local path for the picked [uri]: its content copied into the app's cache under its own name,
     * or "Berkas tidak ditemukan" when it can't be read.
     */
    fun getPathFromUri(context: Context, uri: Uri): String {
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotEmpty() } ?: return NOT_FOUND
        val input = try {
            context.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            null
        } ?: return NOT_FOUND
        val file = File(context.cacheDir, name)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }

    private const val NOT_FOUND = "Berkas tidak ditemukan"
}
