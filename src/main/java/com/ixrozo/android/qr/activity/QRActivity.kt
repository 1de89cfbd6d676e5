/*
 * Scans one barcode with the camera and returns its text to the caller as a RESULT_OK result under
 * the "QR_CODE" extra, then finishes. onCreate links the viewfinder to barcodeView and checks
 * camera permission. If it is granted, decodeSingle arms a one-shot decode that reports to
 * barcodeResult. Otherwise the system request is made, and its answer either repeats the check or
 * shows a bottom sheet that leads to app settings. onResume rearms scanning, onPause pauses the
 * preview and onStop stops decoding. Subclasses can override returnScannedCode, startScanner,
 * pauseScanner and showScanError to change what is done with a code or how errors appear.
 */
package com.ixrozo.android.qr.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.ixrozo.android.R
import com.ixrozo.android.arch.view.ViewUtils
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_qr.*

open class QRActivity : AppCompatActivity(), BarcodeCallback {
    private val beepManager by lazy { BeepManager(this) }
    open val progressView by lazy { LoadingDialog(this) }

    // Created on first use and kept, so repeated rationale calls reuse one dialog and only replace
    // its content.
    private val permissionSheet by lazy {
        BottomSheetDialog(this)
    }

    // Called by the scanner after decodeSingle. It pauses the preview before beeping and
    // returning, so no further frames are decoded. A null result is ignored, and any exception is
    // only printed, which leaves the activity open on a paused preview.
    override fun barcodeResult(result: BarcodeResult?) {
        if (result != null) {
            try {
                barcodeView.pause()
                beepManager.playBeepSoundAndVibrate()
                returnScannedCode(result.text)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    // Candidate points found during decoding are not used.
    override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)
        ToolbarHelper.setup(this)
        // Ties the overlay to this preview so it draws over the barcode view's camera frames.
        viewfinder_view.setCameraPreview(barcodeView)
        requestCameraPermission()
    }

    // Only CAMERA_PERMISSION_CODE is handled; other request codes get nothing beyond super.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_PERMISSION_CODE -> {
                // An empty grantResults, as returned when the request is interrupted, counts as a
                // denial. On a grant the check runs again, now finds the permission and arms
                // decoding.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission()
                } else showPermissionRationale()
            }
        }
    }

    // Reentered from onRequestPermissionsResult after a grant, so this single check both starts
    // scanning and asks for access.
    private fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.decodeSingle(this)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
        }
    }

    private fun showPermissionRationale() {
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_dialog_permission_relationale, null)
        bottomSheetView?.apply {
            findViewById<ImageView>(R.id.ivImage)?.let {
                Glide.with(this@QRActivity).load(R.drawable.il_still_cameraaccess).into(it)
            }
            findViewById<TextView>(R.id.tvTitle)?.apply {
                text = "Izinkan Akses Kamera"
            }
            findViewById<TextView>(R.id.tvActionDescription)?.apply {
                text = "Fitur ini memerlukan akses kamera untuk memindai barcode barang."
            }
            findViewById<Button>(R.id.btnAction)?.apply {
                text = "BERIKAN IZIN"
            }
            findViewById<Button>(R.id.btnAction)?.apply {
                setOnClickListener {
                    // Opens this app's details page in system settings, where camera access can be
                    // granted by hand. The sheet is cancelled so it is not left open on return.
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        this.data = Uri.fromParts("package", packageName, null)
                    }
                    startActivity(intent)
                    permissionSheet.cancel()
                }
            }

            findViewById<ImageView>(R.id.btnClose)?.setOnClickListener {
                permissionSheet?.dismiss()
            }
        }
        permissionSheet.apply {
            setContentView(bottomSheetView)
            // Shown only when not already visible, so a second denial just swaps in freshly
            // inflated content.
            if (!isShowing) {
                show()
            }
        }
    }

    open fun returnScannedCode(data: String) {
        // Only meaningful to a caller that started this activity for a result; the code is read
        // back from the "QR_CODE" extra.
        setResult(Activity.RESULT_OK, Intent().putExtra("QR_CODE", data))
        finish()
    }

    companion object {
        private const val CAMERA_PERMISSION_CODE = 10002
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including coming back from settings or after a
        // pause in barcodeResult.
        startScanner()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Resumes the camera preview, then arms a one-shot decode reporting to this activity; each
    // decoded code needs this call again before another is read.
    open fun startScanner() {
        barcodeView.apply {
            resume()
            // this@QRActivity is needed because, inside apply, this is the barcode view rather
            // than the callback.
            barcodeView.decodeSingle(this@QRActivity)
        }
    }

    override fun onPause() {
        super.onPause()
        pauseScanner()
    }

    override fun onStop() {
        super.onStop()
        // Decoding is stopped here after onPause has already paused the preview, so a stopped
        // activity gets no further callbacks.
        barcodeView.stopDecoding()
    }

    open fun pauseScanner() {
        barcodeView.pause()
    }

    // Pauses scanning and fills flError with an error view. Its retry button hides that view and
    // calls startScanner to arm a new decode. If flError is null, only the pause happens.
    open fun showScanError() {
        pauseScanner()

        flError?.let { view ->
            ViewUtils.showError(
                view,
                imageRes = R.drawable.il_still_gunaqrcode,
                title = "Scan QR Gagal",
                message = "Kode QR yang Anda masukkan salah. Ulangi scan kode QR untuk melakukan transaksi.",
                buttonTitle2nd = "COBA LAGI" to { _: View ->
                    flError?.let { imageView -> ViewUtils.hide(imageView) }
                    startScanner()
                }
            )
        }
    }
}
