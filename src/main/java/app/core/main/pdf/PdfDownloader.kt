package app.core.main.pdf

import android.app.Activity
import lib.core.app.download.DownloadHandler

/** Downloads a PDF that the server makes. */
class PdfDownloader(private val activity: Activity) {
    fun download(activity: Activity, url: String, fileName: String) =
        DownloadHandler(activity.application).download(url, fileName, "application/pdf")
}
