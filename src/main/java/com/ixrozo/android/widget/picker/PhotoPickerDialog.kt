package com.ixrozo.android.widget.picker

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import androidx.core.content.FileProvider
import java.io.File

/**
 * Picks an attachment: a photo taken with the camera (result 10001, saved in the app's Pictures
 * folder) or a file from the device (result 10003, its uri in the result's data).
 */
class PhotoPickerDialog(private val activity: Activity) {

    private val dialog by lazy {
        BottomSheetDialog(activity).apply {
            setContentView(R.layout.dialog_photo_picker)
            findViewById<View>(R.id.tv_take_photo)?.setOnClickListener { takePhoto() }
            findViewById<View>(R.id.tv_choose_file)?.setOnClickListener { chooseFile() }
        }
    }

    /** The path of the last photo asked of the camera. */
    var imagePath: String = ""
        private set

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun takePhoto() {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        imagePath = file.path
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        activity.startActivityForResult(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 10001
        )
    }

    private fun chooseFile() =
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), 10003)

    fun getCapturedPhotoPath(): String = imagePath

    val photoPath: String get() = imagePath

    /** Asks the camera again (the last photo was refused). */
    fun retryCamera() = takePhoto()

    fun retryGallery() = chooseFile()

    fun deleteCapturedPhoto() {
        File(imagePath).delete()
    }

    /** Drops the copies of picked files that were made in the cache. */
    fun deletePickedFile() {
        activity.cacheDir.listFiles()?.filter { it.isFile }?.forEach { it.delete() }
    }
}
