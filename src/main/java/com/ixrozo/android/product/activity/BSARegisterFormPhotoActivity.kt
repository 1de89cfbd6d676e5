/*
 * Runs one step of a two-photo capture flow: the ID card photo first, then the customer photo,
 * with the "TYPE" extra deciding which step this is. photoPaths drives the adapter: index 0 always
 * holds an empty placeholder for the add slot, and at most one real path follows it. Capture
 * results come back through onActivityResult, which updates photoPaths and then calls
 * updateSubmitButton to refresh the button and the list. Submitting uploads the photo through the
 * view model, stores its path on the shared params object and starts the next screen with it.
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
import androidx.recyclerview.widget.RecyclerView
import app.core.feature.file.FileUtils
import app.core.main.product.BSARegisterViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ImageLoader
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.widget.picker.PhotoPickerDialog
import com.ixrozo.common.error.http.ValidationError
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.core.app.product.model.BSARegisterAmountParams

class BSARegisterFormPhotoActivity: AppCompatActivity() {

    private val bundle by lazy {
        // Throws on first access if the "BUNDLE" extra is missing; every later step reads and
        // writes this same object and passes it on.
        intent.getParcelableExtra<BSARegisterAmountParams>("BUNDLE")!!
    }

    private val vm: BSARegisterViewModel by viewModel()
    private val photoPicker: PhotoPickerDialog by lazy { PhotoPickerDialog(this) }
    /**
     * The list is handed to PhotoAdapter by reference, so every change here needs
     * notifyDataSetChanged, which updateSubmitButton performs.
     */
    private var photoPaths: MutableList<String> = ArrayList()
    private val loadingView: LoadingDialog by lazy { LoadingDialog(this) }

    private val photoAdapter: PhotoAdapter by lazy { PhotoAdapter(photoPaths) }
    /**
     * Path of the photo being retaken; it is empty when a new photo is being added, and
     * onActivityResult checks this to choose between replacing a photo and adding one.
     */
    private var pendingPhotoUri: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_form_field_photo)

        ToolbarHelper.setupToolbar(this)

        // Any TYPE other than "profile_photo" shows the ID card texts.
        if (intent.getStringExtra("TYPE") == "profile_photo") {
            title = "Foto Nasabah"
            findViewById<TextView>(R.id.desc)?.text =
                "Ambil foto nasabah dengan terlihat jelas dan tidak terpotong."
        } else {
            title = "Foto KTP Nasabah"
            findViewById<TextView>(R.id.desc)?.text =
                "Ambil foto KTP nasabah dengan terlihat jelas dan tidak terpotong."
        }

        // placeholder entry for the add-photo slot
        photoPaths.add("")
        // Starts disabled, because the list holds only the placeholder.
        updateSubmitButton()

        findViewById<RecyclerView>(R.id.recyclerView)?.run {
            adapter = photoAdapter
        }

        photoAdapter.setOnAddPhotoClick {
            // The placeholder counts as one entry, so size 1 means no real photo yet; with ["",
            // "a"] the add is refused, which keeps at most one photo.
            if (photoPaths.size < 2) {
                pendingPhotoUri = ""
                photoPicker.takePhoto()
            } else {
                ErrorHandler.showMessage(this, "Maksimum 1 Foto")
            }
        }

        photoAdapter.setOnPhotoClick { uri ->
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.item_preview_retake_image)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val image = dialog.findViewById<ImageView>(R.id.iv_preview)
            val right = dialog.findViewById<TextView>(R.id.tv_right)
            val close = dialog.findViewById<ImageView>(R.id.iv_close)
            val left = dialog.findViewById<TextView>(R.id.tv_left)

            right?.setOnClickListener {
                // Marks this photo for replacement; after capture onActivityResult removes it and
                // inserts the new one.
                pendingPhotoUri = uri
                photoPicker.takePhoto()
                dialog.dismiss()
            }

            close?.setOnClickListener {
                dialog.dismiss()
            }

            left?.setOnClickListener{
                // Removing the last real photo leaves only the placeholder, which disables submit.
                photoPaths.remove(uri)
                updateSubmitButton()
                dialog.dismiss()
            }

            image?.run {
                ImageLoader.load(this, uri)
            }

            dialog.show()
        }

        findViewById<TextView>(R.id.tvSample).setOnClickListener {
            showExampleDialog()
        }

        findViewById<IxrozoButton>(R.id.submit)?.run {
            setOnClickListener {
                // The button is enabled only while a non-empty path exists, so first() finds one;
                // the placeholder is skipped.
                val photo = photoPaths.first { it.isNotEmpty() }
                submitPhoto(photo)
            }
        }
    }

    private fun showExampleDialog() {
        val view = layoutInflater.inflate(R.layout.item_example_photo_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)

        val img = view.findViewById<ImageView>(R.id.iv_sample)
        // Uses the same TYPE check as onCreate, so the sample picture matches the screen title.
        if (intent.getStringExtra("TYPE") == "profile_photo") {
            img.setImageResource(R.drawable.il_profile_example)
        } else {
            img.setImageResource(R.drawable.il_idcard_example)
        }

        val ok = view.findViewById<TextView>(R.id.tv_ok)
        ok?.run {
            setOnClickListener {
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    private fun submitPhoto(photo: String) {
        // Each call starts a new upload whose LiveData is observed for as long as this activity's
        // lifecycle lasts.
        vm
            .uploadPhoto(photo, bundle.name, intent.getStringExtra("TYPE"))
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> {
                        val loading = it.isLoading
                        loadingView.showLoading(loading)
                    }
                    is Resource.Success -> {
                        // Only "idcard_photo" leads to the customer photo step; any other TYPE is
                        // treated as the last photo and goes to the confirm screen.
                        if (intent.getStringExtra("TYPE") == "idcard_photo") {
                            bundle.idCardPhoto = photo
                            // Reopens this same activity as the "profile_photo" step, passing the
                            // bundle that now holds the ID card path.
                            startActivity(createIntent(this@BSARegisterFormPhotoActivity, "profile_photo", bundle))
                        } else {
                            bundle.profilePhoto = photo
                            startActivity(BSARegisterFormPhotoConfirmActivity.createIntent(this@BSARegisterFormPhotoActivity, bundle))
                        }
                    }
                    is Resource.Failure -> {
                        val e = it.error
                        ErrorHandler.handleError(
                            this,
                            e,
                            { err ->
                                if (err is ValidationError) {
                                    ErrorHandler.showMessage(this, err.fields)
                                } else {
                                    ErrorHandler.showMessage(this)
                                }
                            })
                    }
                }
            })
    }

    private fun updateSubmitButton() {
        findViewById<IxrozoButton>(R.id.submit)?.run {
            // Counts only real paths, so the placeholder alone never enables the button.
            isEnabled = photoPaths.filter { it.isNotEmpty() }.size > 0
        }

        photoAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 10001 with RESULT_OK is handled; a cancelled capture leaves the list
        // unchanged.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            if (FileUtils.isFileSizeValid(photoPicker.imagePath)) {
                photoPicker.dismiss()
                // Retake example: with ["", "a"] and pending "a", removing gives [""] and
                // insert(1, "b") gives ["", "b"]; for a new photo [""] becomes ["", "b"].
                if (pendingPhotoUri.isNotEmpty()) {
                    photoPaths.remove(pendingPhotoUri)
                }
                // Inserting at index 1 keeps the placeholder at index 0.
                photoPaths.add(1, photoPicker.imagePath)
                updateSubmitButton()
            } else {
                // An oversized file is discarded, and the camera opens again straight away.
                photoPicker.takePhoto()
                Toast
                    .makeText(
                        this,
                        "Berkas yang diunggah tidak boleh melebihi 10MB. Silakan coba lagi.",
                        Toast.LENGTH_SHORT
                    )
                    .show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item?.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        fun createIntent(context: Context, type: String, bundle: BSARegisterAmountParams): Intent {
            val intent = Intent(context, BSARegisterFormPhotoActivity::class.java)
            // TYPE picks the step: "idcard_photo" or "profile_photo".
            intent.putExtra("TYPE", type)
            intent.putExtra("BUNDLE", bundle)

            return intent
        }
    }
}
