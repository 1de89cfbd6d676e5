/*
 * Lets the user gather photos for a temporary id by camera or gallery and upload them through
 * CatalogViewModel. photoPaths is the list behind PhotoAdapter: index 0 holds an empty string for
 * the add slot, and each new photo is inserted right after it, so the newest shows first. Adding
 * or retaking opens PhotoPickerDialog, and its result arrives in onActivityResult, where
 * pendingPath tells which photo a retake replaces. Each change to the list goes through
 * updateNextButton. Upload sends only the non-empty paths and finishes with RESULT_OK on success.
 */
package com.ixrozo.android.product.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.core.feature.file.FileUtils
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.ext.loadImage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.catalog.CatalogViewModel
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.widget.picker.PhotoPickerDialog
import com.ixrozo.common.error.http.UnprocessableEntityError
import kotlinx.android.synthetic.main.activity_warung_online_photo.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class WarungOnlinePhotoActivity : AppCompatActivity() {

    companion object Launcher {
        private const val TEMP_ID = "TEMP_ID"
        private const val PREF_MAX = "MAX_FILE"

        /**
         * Callers pass the temporary id the upload belongs to and the maximum photo count;
         * onCreate reads the count back with a default of 1.
         */
        fun createIntent(context: Context, tempId: String, maxFile: Int): Intent {
            return Intent(context, WarungOnlinePhotoActivity::class.java).apply {
                putExtra(TEMP_ID, tempId)
                putExtra(PREF_MAX, maxFile)
            }
        }
    }

    private val catalogViewModel: CatalogViewModel by viewModel()
    private val photoPicker by lazy {
        PhotoPickerDialog(this)
    }
    private val photoPaths = mutableListOf<String>()
    private val progressDialog by lazy {
        LoadingDialog(this)
    }
    private val photoAdapter by lazy {
        PhotoAdapter(photoPaths)
    }
    /**
     * Path of the photo being retaken, or empty when a new photo is being added; onActivityResult
     * removes it before inserting the replacement.
     */
    private var pendingPath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warung_online_photo)
        ToolbarHelper.setupToolbar(this)
        // Seeds the empty add-slot entry before the adapter is attached, so the list is never
        // empty and the next button starts disabled.
        photoPaths.add("")
        updateNextButton()
        rv_photo.adapter = photoAdapter
        photoAdapter.setOnAddClickListener {
            // The size includes the add slot, so adding is allowed while real photos are fewer
            // than the maximum: with a maximum of 3, ["", a, b] has size 3 and may add a third,
            // while ["", a, b, c] has size 4 and shows the error.
            if (photoPaths.size <= intent.getIntExtra(PREF_MAX, 1)){
                // Clearing pendingPath makes the picked photo an addition instead of replacing a
                // photo from an earlier, abandoned retake.
                pendingPath = ""
                photoPicker.show()
            }
            else{
                ErrorHandler.showError(this, "Maksimum ${intent.getIntExtra(PREF_MAX, 1)} Foto")
            }
        }
        photoAdapter.setOnPhotoClickListener { uri ->
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.item_preview_retake_image)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val ivPreview = dialog.findViewById(R.id.iv_preview) as ImageView
            val tvRetake = dialog.findViewById(R.id.tv_right) as TextView
            val ivClose = dialog.findViewById(R.id.iv_close) as ImageView
            val tvDelete = dialog.findViewById(R.id.tv_left) as TextView

            tvRetake.setOnClickListener {
                // Remembering uri lets the picker result replace this photo instead of adding a
                // new one.
                pendingPath = uri
                photoPicker.show()
                dialog.dismiss()
            }
            ivClose.setOnClickListener {
                dialog.dismiss()
            }
            tvDelete.setOnClickListener {
                // remove drops only the first entry equal to uri, so a path added twice stays in
                // the list once.
                photoPaths.remove(uri)
                updateNextButton()
                dialog.dismiss()
            }
            ivPreview.loadImage(uri)
            dialog.show()
        }
        pb_next.setOnClickListener {
            uploadPhotos()
        }
    }

    private fun updateNextButton() {
        // Enabled only when at least one real photo exists; the empty add slot does not count.
        pb_next.isEnabled = photoPaths.asSequence().filter { it.isNotEmpty() }.count() > 0
        photoAdapter.refresh()
    }

    private fun uploadPhotos(){
        // Strips the empty add slot so only real file paths are sent.
        val listPhoto = mutableListOf<String>()
        photoPaths.forEach {
            if (it.isNotEmpty()){
                listPhoto.add(it)
            }
        }
        val id = intent.getStringExtra(TEMP_ID) ?: ""
        // Each tap starts a new upload and observes its result for as long as this activity is
        // alive.
        catalogViewModel.uploadWarungPhotos(listPhoto, id).observe(this, Observer { result ->
            when(result){
                is Resource.Loading -> {
                    progressDialog.showLoading(result.isLoading)
                }
                is Resource.Success -> result.data.let {
                    // Success ignores the returned data; the caller learns only RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                }
                is Resource.Failure -> ErrorHandler.handleError(
                    this,
                    result.error,
                    {
                        // For an UnprocessableEntityError the server's message is shown, otherwise
                        // the generic error.
                        if (it is UnprocessableEntityError) {
                            ErrorHandler.showError(this, it.errorMessage)
                        } else {
                            ErrorHandler.showError(this)
                        }
                    }
                )
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10001: photo taken with the camera, 10003: photo picked from the gallery
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK){
            // The camera writes to photoPicker.photoPath; an oversized file keeps the picker open
            // and retries the camera.
            if (FileUtils.isFileSizeValid(photoPicker.photoPath)){
                photoPicker.dismiss()
                if(pendingPath.isNotEmpty()){
                    photoPaths.remove(pendingPath)
                }
                // index 0 holds the empty "add photo" slot
                photoPaths.add(1, photoPicker.photoPath)
                updateNextButton()
            }else{
                photoPicker.retryCamera()
                Toast.makeText(this,"Berkas yang diunggah tidak boleh melebihi 10MB. Silakan coba lagi.", Toast.LENGTH_SHORT).show()
            }
        }
        else if(requestCode == 10003 && resultCode == Activity.RESULT_OK){
            if (data != null){
                val uri = data.data
                if(uri!=null){
                    // getPathFromUri turns the gallery content uri into a file path for the size
                    // check and the upload.
                    val path = uri.let { FileUtils.getPathFromUri(this, it) }
                    if(FileUtils.isFileSizeValid(path)){
                        // When the path equals this not-found message, the message itself is shown
                        // as a toast and the list stays unchanged.
                        if(path != "Berkas tidak ditemukan"){
                            photoPicker.dismiss()
                            if(pendingPath.isNotEmpty()){
                                photoPaths.remove(pendingPath)
                            }
                            photoPaths.add(1, path)
                            updateNextButton()
                        }
                        else{
                            Toast.makeText(this, path, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else{
                        // As with the camera, an oversized file reopens the gallery instead of
                        // being added.
                        photoPicker.retryGallery()
                        Toast.makeText(this, "Berkas yang diunggah tidak boleh melebihi 10MB. Silakan coba lagi.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
