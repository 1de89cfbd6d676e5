package app.common.feature.pdf

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Opens a PDF file of the app in a viewer that the user chooses.
 */
class PdfViewer(private val context: Context) {

    fun open(context: Context, path: String, title: String) {
        val uri = FileProvider.getUriForFile(this.context, this.context.packageName + ".fileprovider", File(path))
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(view, title))
    }
}
