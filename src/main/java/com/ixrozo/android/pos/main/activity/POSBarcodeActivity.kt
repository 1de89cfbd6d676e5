/*
 * Scans one barcode with the camera, looks it up through the view model, and opens the item form
 * for the match, or offers to create a new item when the lookup reports not found. The camera
 * permission check in onCreate arms a single decode, and barcodeResult then pauses the preview,
 * beeps and starts the lookup, whose observer routes Loading, Success and Failure. Each decode
 * delivers one result, so startScanning must be called again after an error, after the add dialog
 * closes, and in onResume. An OK result from the item form is passed back to this activity's
 * caller, and the scanner then finishes.
 */
package com.ixrozo.android.pos.main.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.pos.form.activity.POSFormItemActivity
import com.ixrozo.android.widget.dialog.ActionDialog
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.HttpNotFoundError
import kotlinx.android.synthetic.main.activity_barcode.*
import androidx.core.content.ContextCompat
import lib.core.main.pos.BluetoothViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import shared.common.app.pos.data.entity.PosItemEntity

class POSBarcodeActivity : AppCompatActivity(), BarcodeCallback {

    /**
     * Lazy without locking, which relies on every access coming from the main thread, as it does
     * in the lifecycle and observer callbacks here.
     */
    private val viewModel: BluetoothViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(clazz = BluetoothViewModel::class)
    }

    private val beepManager by lazy { BeepManager(this) }
    private val loadingView by lazy { LoadingDialog(this) }

    /**
     * Runs after decodeSingle yields a code; the preview is paused first so the camera stays still
     * while the lookup and any following dialog or screen are shown.
     */
    override fun barcodeResult(result: BarcodeResult?) {
        if (result == null) return

        try {
            barcodeScanView.pause()
            beepManager.playBeepSoundAndVibrate()

            val barcode = result.text
            lookupBarcode(barcode)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun possibleResultPoints(list: List<ResultPoint>?) {
        // do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)

        supportActionBar?.apply {
            setTitle(getString(R.string.label_scan_barcode))
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Attaches the overlay to the scan view so the overlay is drawn over the camera frame.
        viewFinderView.setCameraPreview(barcodeScanView)

        // Decoding starts here only if the permission is already granted; otherwise it starts
        // later from onRequestPermissionsResult.
        checkCameraPermission()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item maps to 0, which never equals the home id, so it falls through to super.
        return when (item?.itemId ?: 0) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun lookupBarcode(barcode: String) {
        // The second argument is the negated IS_CATALOG extra, which defaults to false, so a
        // launch without the extra passes true and createIntent(ctx, true) passes false. Each scan
        // subscribes a new observer, bound to this activity's lifecycle.
        viewModel.findItemByBarcode(barcode, !intent.getBooleanExtra("IS_CATALOG", false)).observe(this, Observer {
            when (it) {
                is Resource.Loading -> loadingView.setLoading(it.isLoading)
                is Resource.Success -> openItem(it.data)
                is Resource.Failure -> handleLookupError(it.error, barcode)
            }
        })
    }

    private fun openItem(item: PosItemEntity) {
        startItemForm(item)
    }

    private fun startItemForm(item: PosItemEntity) {
        // The catalog flag is forwarded as read, not negated as in lookupBarcode; REQ_ADD_ITEM
        // lets onActivityResult recognise the form's answer.
        startActivityForResult(
            POSFormItemActivity.createIntent(this, item, intent.getBooleanExtra("IS_CATALOG", false), true),
            REQ_ADD_ITEM
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result closes the scanner, and it forwards the form's data unchanged; a
        // cancelled form leaves the scanner open, and onResume re-arms it.
        if (requestCode == REQ_ADD_ITEM && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun handleLookupError(e: Throwable, barcode: String) {
        // The callback branches on the error type: not found offers to add the barcode, bad
        // request replaces this screen with the duplicate animation screen, and any other error
        // re-arms scanning before showing a generic message.
        handleError(e, { err ->
            when (err) {
                is HttpNotFoundError -> showNotFound(barcode)
                is BadRequestError -> {
                    finish()
                    startActivity(LottieActivity.createIntent(this, "LOTTIE_BARCODE_DUPLICATE"))
                }
                else -> {
                    resumeScanning()
                    showErrorMessage()
                }
            }
        })
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // decodeSingle hands at most one result to barcodeResult; another call is needed for
            // the next code.
            barcodeScanView.decodeSingle(this)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
        }
    }

    /**
     * resume restarts the preview stopped by pause in barcodeResult or onPause, and decodeSingle
     * re-arms decoding because the earlier single decode was already used.
     */
    private fun startScanning() {
        barcodeScanView.resume()
        barcodeScanView.decodeSingle(this)
    }

    private fun showNotFound(barcode: String) {
        showAddItemDialog(barcode)
    }

    private fun showAddItemDialog(barcode: String) {
        // Choosing yes opens the form with a fresh entity that holds only the scanned barcode.
        val dialog = ConfirmationDialog.create(
            this,
            ConfirmationDialogData(
                title = "Tambah Barang Baru",
                message = "Data barang tidak ditemukan. Tambahkan sebagai barang baru?",
                btnNo = "Tidak",
                btnYes = "YA",
                onYes = { openItem(PosItemEntity(barCode = barcode)) }
            )
        )
        // Scanning is re-armed whenever the dialog is dismissed, so declining returns the user to
        // the camera.
        dialog.setOnDismissListener { resumeScanning() }
        // Guards against showing the dialog a second time if it is already on screen.
        if (!dialog.isShowing) dialog.show()
    }

    private fun resumeScanning() {
        startScanning()
    }

    /**
     * Shown after the camera request is refused; the button opens this app's page in system
     * settings, where the permission can be granted by hand.
     */
    private fun showPermissionRationale() {
        ActionDialog(
            this,
            ActionDialog.Param(
                icon = R.drawable.il_still_cameraaccess,
                title = "Izinkan Akses Kamera",
                subtitle = "Fitur ini memerlukan akses kamera untuk memindai barcode barang.",
                buttonRight = "BERIKAN IZIN",
                clickRight = {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            )
        )
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty result array means the request was interrupted, and it is handled the same
            // as a denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionRationale()
            } else {
                // With the permission now granted, the check takes its first branch and starts
                // decoding.
                checkCameraPermission()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        startScanning()
    }

    override fun onPause() {
        super.onPause()
        barcodeScanView.pause()
    }

    override fun onStop() {
        super.onStop()
        barcodeScanView.stopDecoding()
    }

    /**
     * The companion object is named LAUNCHER, so its constants are reachable through that name as
     * well as through the class.
     */
    companion object LAUNCHER {
        const val REQUEST_PERMISSION_CAMERA = 10002
        const val REQ_ADD_ITEM = 10004
        /**
         * Same key as the literal read in lookupBarcode and startItemForm, so the flag set by
         * createIntent is the one those methods see.
         */
        const val IS_CATALOG = "IS_CATALOG"

        fun createIntent(context: Context, isCatalog: Boolean): Intent {
            val intent = Intent(context, POSBarcodeActivity::class.java)
            intent.putExtra(IS_CATALOG, isCatalog)
            return intent
        }
    }
}
