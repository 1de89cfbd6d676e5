package com.ixrozo.android.base.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.Days
import java.io.File

/**
 * What a two-button confirmation says and does: [onClick] runs on the button labelled
 * [positiveText], [onAction] on the one labelled [negativeText].
 */
class ConfirmDialogConfig(
    val title: String,
    val message: String,
    val positiveText: String,
    val negativeText: String,
    val onClick: () -> Unit = {},
    val onAction: () -> Unit = {}
)

/**
 * Sharing and saving an image: saved into the app's pictures folder, shared through the file
 * provider.
 */
object BitmapShareHelper {

    fun save(activity: Activity, bitmap: Bitmap): File {
        val dir = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "").apply { mkdirs() }
        val file = File(dir, "struk-${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Toast.makeText(activity, "Gambar disimpan", Toast.LENGTH_SHORT).show()
        return file
    }

    fun shareToWhatsApp(activity: Activity, bitmap: Bitmap) =
        activity.startActivity(shareIntent(activity, bitmap, "").setPackage("com.whatsapp"))

    fun shareIntent(context: Context, bitmap: Bitmap, text: String, mimeType: String = "image/jpeg"): Intent {
        val file = File(context.cacheDir, "share-${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        return Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, text)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}

/**
 * Shares [bitmap] through the app that the user chooses.
 */
fun share(context: Context, bitmap: Bitmap) =
    context.startActivity(Intent.createChooser(BitmapShareHelper.shareIntent(context, bitmap, ""), "Bagikan"))

/**
 * The day as it is read ("16 Des 2026"), and its time.
 */
fun DateTime.toReadableDate(context: Context): Pair<String, String> = formatDateParts(this, context)

fun DateTime.formatDateTime(context: Context): Triple<String, String, String> = formatDate(this, context)

/**
 * The day, and how far it is from today ("3 hari lagi", "2 hari lalu").
 */
fun DateTime.toStartDateDuration(context: Context): Pair<String, String> {
    val days = Days.daysBetween(DateTime().toLocalDate(), toLocalDate()).days
    return formatDateParts(this, context).first to if (days >= 0) "$days hari lagi" else "${-days} hari lalu"
}

/**
 * Runs [loadMore] once, when the list is scrolled to where [atEnd] holds.
 */
fun RecyclerView.handleLoadMore(atEnd: () -> Boolean, loadMore: () -> Unit) {
    clearOnScrollListeners()
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && atEnd()) {
                recyclerView.removeOnScrollListener(this)
                loadMore()
            }
        }
    })
}

object PaginationHelper {
    fun attach(recyclerView: RecyclerView, isLoadMoreStart: () -> Boolean, onLoadMore: () -> Unit) = recyclerView.handleLoadMore(isLoadMoreStart, onLoadMore)

    fun addLoadMoreListener(recyclerView: RecyclerView, atEnd: () -> Boolean, loadMore: () -> Unit) = recyclerView.handleLoadMore(atEnd, loadMore)
}

fun RecyclerView.setupPaginationListener(atEnd: () -> Boolean, loadMore: () -> Unit) = handleLoadMore(atEnd, loadMore)
