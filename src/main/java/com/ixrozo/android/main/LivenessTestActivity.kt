/*
 * Runs a timed face liveness check and reports the outcome as a result code. Camera frames arrive
 * in onCameraFrame, where they are rotated and mirrored into bitmaps. One copy at a time goes to
 * FaceDetector on a background thread, and the `processing` flag keeps a second copy from starting
 * while one is in flight. Detections pass through onFaceDetected to processFace, which checks the
 * current gesture, blur, darkness and face position, and moves gestureIndex forward only when all
 * of them pass. UI work goes back to the main thread through runOnUiThread, and
 * LivenessTestContract turns the activity's result codes into strings on a Flutter
 * MethodChannel.Result.
 */
package com.ixrozo.android.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import base.BaseActivity
import com.ixrozo.android.R
import com.ixrozo.android.main.camera.CameraPreview
import com.ixrozo.android.main.util.AnimatedCircleView
import com.ixrozo.android.main.util.InvertedCircleView
import detection.Face
import detection.FaceDetector
import gestures.FaceGesture
import gestures.GestureEvaluator
import gestures.GestureResult
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import kotlin.math.round

class LivenessTestActivity : BaseActivity(), CameraPreview.CameraViewListener,
    FaceDetector.FaceDetectorListener {
    /**
     * Compared with CAMERA_FACING_FRONT in applyPreviewTransform to choose the rotation and
     * whether to mirror.
     */
    private val cameraIndex = CAMERA_FACING_FRONT
    /**
     * Time allowed for each gesture, because the timer is cancelled and restarted after every
     * match.
     */
    private val timeoutMillis: Long = 20000
    private val tickIntervalMillis: Long = 1000

    private lateinit var livenessTimer: CountDownTimer

    private lateinit var preview: CameraPreview

    private lateinit var circlePreview: InvertedCircleView

    private lateinit var animatedPreview: AnimatedCircleView

    private lateinit var livenessTicks: List<ImageView>

    private lateinit var livenessTickPreview: ImageView

    private lateinit var timerText: TextView

    private lateinit var instructionMessage: TextView

    private lateinit var instructionPhoto: ImageView

    /**
     * Rebuilt for every frame and recycled before onCameraFrame returns, so it never outlives one
     * frame.
     */
    private lateinit var cacheBitmap: Bitmap

    private lateinit var vibrator: Vibrator

    /**
     * The frame handed to the detector and read again in processFace; it is replaced only while
     * `processing` is false.
     */
    private lateinit var tempBitmap: Bitmap

    private lateinit var faceDetector: FaceDetector

    private var outputPath: String? = null

    private var tickDrawable: Drawable? = null

    /**
     * One slot per gesture, filled with the frame that matched it; only slot 0 is written to disk.
     */
    private lateinit var frameBitmaps: Array<Bitmap?>

    private var gestureIndex = 0

    /**
     * The circle geometry is set in onCameraStarted in view pixels and mapped to bitmap pixels in
     * computePreviewRect.
     */
    private var centerX = 0

    private var centerY = 0

    private var circleRadius = 0

    /**
     * Latest scale from onCameraFrame, used to convert view coordinates into bitmap coordinates.
     */
    private var previewScale = 1f

    private var detectionFailed = false

    private lateinit var previewBitmapRect: Rect

    private lateinit var faceGestures: List<FaceGesture>

    private var maxBlur = 0

    private var maxDark = 0

    /**
     * Set on the camera path when a frame is handed off, and cleared at the end of every detection
     * outcome.
     */
    private var processing = false

    private lateinit var btnBack: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_liveness)

        preview = findViewById(R.id.camera_preview)
        circlePreview = findViewById(R.id.circle_preview)
        animatedPreview = findViewById(R.id.animated_preview)
        instructionMessage = findViewById(R.id.instructions_message)
        instructionPhoto = findViewById(R.id.instruction_photo)
        timerText = findViewById(R.id.timer)
        btnBack = findViewById(R.id.btn_back)
        livenessTicks = listOf<ImageView>(
            findViewById(R.id.liveness_tick_1),
            findViewById(R.id.liveness_tick_2),
            findViewById(R.id.liveness_tick_3)
        )
        livenessTickPreview = findViewById(R.id.liveness_tick_preview)
        tickDrawable = loadDrawable(R.drawable.ic_liveness_tick_enabled)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // These extras come from LivenessTestContract.createIntent; if an int extra is missing,
        // its threshold falls back to 50.
        outputPath = intent.getStringExtra("path")
        maxBlur = intent.getIntExtra("maxBlur", 50)
        maxDark = intent.getIntExtra("maxDark", 50)

        // result code 1 reports a timeout to the caller
        livenessTimer = object : CountDownTimer(timeoutMillis, tickIntervalMillis) {
            override fun onFinish() {
                setResult(1)
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                updateTimer(millisUntilFinished)
            }
        }

        btnBack.setOnClickListener { onBackButtonClick(it) }

        preview.visibility = View.VISIBLE
        preview.setCameraIndex(cameraIndex)
        preview.setCameraViewListener(this)

        // The gesture list is built before frameBitmaps so the array has one slot per gesture.
        faceGestures = buildGestureSequence()
        faceDetector = FaceDetector(assets)
        faceDetector.setListener(this)

        frameBitmaps = Array<Bitmap?>(faceGestures.size) { null }
    }

    override fun onCameraAccessGranted() {
        super.onCameraAccessGranted()
        preview.setCameraAccessGranted()
        preview.enableView()
    }

    /**
     * Creates a shuffled list of [FaceGesture]s but ensure that [FaceGesture.HEAD_LOOK_STRAIGHT] is
     * always the first element.
     */
    private fun buildGestureSequence(): List<FaceGesture> {
        // creates a shuffled list of ['FaceGesture']s
        val sequence = FaceGesture.values().toMutableList()
        sequence.remove(FaceGesture.HEAD_LOOK_STRAIGHT)

        sequence.shuffle()

        val finalSequence = mutableListOf(FaceGesture.HEAD_LOOK_STRAIGHT)

        // take caps the shuffled remainder at LIVENESS_MAX_CHECK, so the sequence holds at most 3
        // gestures, which matches the three tick views; if fewer remain, all of them are taken.
        finalSequence.addAll(sequence.take(LIVENESS_MAX_CHECK))

        return finalSequence
    }

    /**
     * Applies camera rotation and optional front-camera mirroring to the preview transform.
     */
    private fun applyPreviewTransform(matrix: Matrix) {
        val isFrontCamera = cameraIndex == CAMERA_FACING_FRONT
        val px = preview.width / 2f
        val py = preview.height / 2f

        if (isFrontCamera) {
            // preRotate turns about the origin, and the Bitmap.createBitmap call in onCameraFrame
            // sizes its output to the transformed bounds.
            matrix.preRotate(270f)
        } else {
            matrix.preRotate(90f)
        }

        if (isFrontCamera) {
            // Mirrors horizontally so that the front camera image behaves like a mirror.
            matrix.postScale(-1f, 1f, px, py)
        }
    }

    /**
     * Persists the first captured frame to disk as JPEG.
     */
    private fun saveFrameToFile(path: String) {
        // If the first gesture never stored a frame, no file is written.
        frameBitmaps[0]?.let { frame ->
            FileOutputStream(path, false).use {
                val resized = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height)
                resized.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
        }
    }

    private fun updateTimer(millis: Long) {
        // For example, 65000 ms gives 65000 % 60000 / 1000 = 5 seconds, and the next line gives
        // minute 1.
        val seconds = millis.toFloat() % 60000f / 1000
        val roundedSeconds = round(seconds).toInt()
        val minute = (millis.toFloat() / 60000f).toInt()

        timerText.text = getString(R.string.timer, minute, roundedSeconds)
    }

    private fun showLivenessTick() {
        livenessTickPreview.visibility = View.VISIBLE

        // The tick preview is hidden again 500 ms later on the main looper.
        Handler(mainLooper).postDelayed({ hideLivenessTick() }, 500)
    }

    private fun hideLivenessTick() {
        livenessTickPreview.visibility = View.INVISIBLE
    }

    private fun setProgress(progress: Float) {
        // Maps progress onto degrees of the arc, so 0.5 gives 180.
        animatedPreview.setAngle((progress * 360).toInt())
        animatedPreview.invalidate()
    }

    /**
     * Updates the on-screen instruction message based on current detection state.
     * Shows a generic message when face detection fails or the face is outside the preview circle.
     * Shows blur/lighting warnings when those conditions are detected.
     * Otherwise shows the current gesture instruction.
     */
    private fun updateInstruction(
        gesture: FaceGesture,
        isBlur: Boolean = false,
        isTooDark: Boolean = false,
        detectionFailed: Boolean = false,
        isFaceOutside: Boolean = false
    ) {
        // The checks have a fixed priority: a missing or out-of-circle face hides darkness and
        // blur warnings, and darkness hides blur.
        if (detectionFailed || isFaceOutside) {
            instructionMessage.text = resources.getString(R.string.face_undetected_message)
        } else if (isTooDark) {
            instructionMessage.text = resources.getString(R.string.face_dark_message)
        } else if (isBlur) {
            instructionMessage.text = resources.getString(R.string.face_blur_message)
        } else {
            instructionMessage.text = resources.getString(gesture.messageRes)
        }
    }

    private fun showGesturePhoto(gesture: FaceGesture) {
        instructionPhoto.setImageDrawable(ContextCompat.getDrawable(this, gesture.imageRes))
    }

    private fun markTickDone(index: Int) {
        // An index beyond the three tick views is ignored.
        if (index in livenessTicks.indices) {
            livenessTicks[index].setImageDrawable(tickDrawable)
        }
    }

    private fun vibrate() {
        // API 26 and later take a VibrationEffect, while older versions use the duration overload;
        // both vibrate for 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val effect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(effect)
        } else {
            vibrator.vibrate(500)
        }
    }

    override fun onCameraStarted(width: Int, height: Int) {
        // The circle is centred in the view with a radius of 2/5 of its width; a 1080-pixel-wide
        // view gives a radius of 432.
        centerX = (preview.width / 2f).toInt()
        centerY = (preview.height / 2f).toInt()
        circleRadius = (2f * preview.width / 5).toInt()

        // circle window color
        circlePreview = findViewById(R.id.circle_preview)
        circlePreview.setCx(centerX)
        circlePreview.setCy(centerY)
        circlePreview.setRadius(circleRadius)
        circlePreview.setColorString("#FFFFFFFF")
        circlePreview.invalidate()

        // circle border
        animatedPreview.setCx(centerX)
        animatedPreview.setCy(centerY)
        animatedPreview.setRadius(circleRadius)
        animatedPreview.setAngle(0)
        animatedPreview.setColorString("#FF1B4180")
        animatedPreview.invalidate()

        // instruction
        updateInstruction(faceGestures[0])
        showGesturePhoto(faceGestures[0])

        animatedPreview.setAngle(360)
        animatedPreview.invalidate()

        // Shows the full time before the first tick arrives.
        updateTimer(timeoutMillis)

        livenessTimer.start()
    }

    /**
     * Runs on a worker thread started from onFaceDetected and reads tempBitmap, which the camera
     * path does not replace while `processing` is true.
     */
    private fun processFace(face: Face) {
        val gesture = faceGestures[gestureIndex]
        val result = GestureEvaluator.evaluate(gesture, face)

        // The rect is recomputed for each frame because previewScale can change between frames.
        previewBitmapRect = computePreviewRect(tempBitmap.width, tempBitmap.height)

        val isFaceOutside = isFaceOutsideCircle(face.boundingBox, previewBitmapRect)

        val blur = faceDetector.measureBlur(tempBitmap, previewBitmapRect)
        val darkness = faceDetector.measureDarkness(tempBitmap, previewBitmapRect)
        // The index is captured before the increment, so frame storage and the UI refer to the
        // gesture that was just evaluated.
        val currentIndex = gestureIndex
        val isBlur = blur > maxBlur
        val isDark = darkness > maxDark

        // A gesture is only considered "matched" if it was recognised AND there are no
        // blur/lighting/position issues, so a blurry or dark frame never advances the steps
        val match = result.matched && !isBlur && !isDark && !isFaceOutside

        if (match) {
            gestureIndex++
        }

        if (match) {
            if (currentIndex < frameBitmaps.size) {
                // The frame is copied because tempBitmap is replaced by a later frame once
                // `processing` is cleared.
                frameBitmaps[currentIndex] = tempBitmap.copy(tempBitmap.config, false)
            }
        }

        runOnUiThread {
            applyFaceResult(
                result = result,
                isFaceOutside = isFaceOutside,
                match = match,
                currentIndex = currentIndex,
                gesture = gesture,
                isBlur = isBlur,
                isDark = isDark
            )
        }

        // After the last gesture, the first stored frame is saved and RESULT_OK is returned.
        if (gestureIndex >= faceGestures.size) {
            // all liveness gestures done
            outputPath?.let { saveFrameToFile(it) }
            setResult(RESULT_OK)
            finish()
        }

        // Clearing the flag lets onCameraFrame hand the next frame to the detector.
        processing = false
    }

    /**
     * Applies face detection result to the UI: progress arc, gesture completion, and next gesture.
     */
    private fun applyFaceResult(
        result: GestureResult,
        isFaceOutside: Boolean,
        match: Boolean,
        currentIndex: Int,
        gesture: FaceGesture,
        isBlur: Boolean,
        isDark: Boolean
    ) {
        // A null progress, or a face outside the circle, leaves the arc as it is.
        if (result.progress != null && !isFaceOutside) {
            setProgress(result.progress)
        }

        if (match) {
            // Cancelling and then restarting gives each gesture its full timeout; after the last
            // gesture the timer stays cancelled.
            livenessTimer.cancel()

            vibrate()

            markTickDone(currentIndex)

            showLivenessTick()

            // gestureIndex has already been incremented, so with 3 gestures and currentIndex 1,
            // gestureIndex is 2 and the next gesture is faceGestures[2].
            if (gestureIndex < faceGestures.size) {
                val nextGesture = faceGestures[currentIndex + 1]
                updateInstruction(nextGesture)
                showGesturePhoto(nextGesture)
                livenessTimer.start()
            }
        } else {
            // Show a warning or the current gesture instruction
            updateInstruction(gesture, isBlur, isDark, detectionFailed, isFaceOutside)
        }
    }

    override fun onCameraStopped() {
        // no-op
    }

    private fun loadDrawable(id: Int): Drawable? {
        return ResourcesCompat.getDrawable(resources, id, theme)
    }

    private fun detectFaceInBackground() {
        faceDetector.detectFaces(tempBitmap)
    }

    /**
     * Converts the NV21 preview frame to JPEG, decodes it, applies the transform, and returns the
     * re-encoded JPEG bytes to CameraPreview.
     */
    override fun onCameraFrame(frame: CameraPreview.CameraFrame, scale: Float): ByteArray {
        previewScale = scale

        val data = frame.data
        val width = frame.width
        val height = frame.height

        val yuvOut = ByteArrayOutputStream()
        ByteArrayOutputStream().use { out ->

            val matrix = Matrix()
            applyPreviewTransform(matrix)

            // Compresses the whole frame at quality 100 before decoding it into a Bitmap.
            YuvImage(data, ImageFormat.NV21, width, height, null)
                .compressToJpeg(Rect(0, 0, width, height), 100, out)

            val jpgBytes = out.toByteArray()
            val bitmap = BitmapFactory.decodeByteArray(jpgBytes, 0, jpgBytes.size)

            // The true argument turns on bilinear filtering for the rotated and mirrored output.
            cacheBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
            )

            cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, yuvOut)

            // A frame is only handed over when no detection is in flight, and it is copied so that
            // recycling cacheBitmap below leaves it intact.
            if (!processing) {
                // if camera update twice before thread receiving value
                tempBitmap = cacheBitmap.copy(cacheBitmap.config, cacheBitmap.isMutable)
                processing = true

                Thread { detectFaceInBackground() }
                    .start()
            }

            // Both bitmaps are recycled here, which is possible only because tempBitmap is a
            // separate copy.
            cacheBitmap.recycle()
            bitmap.recycle()

            return yuvOut.toByteArray()
        }
    }

    override fun onCameraDraw(canvas: Canvas, scale: Float) {
        // no-op
    }

    private fun onBackButtonClick(view: View) {
        livenessTimer.cancel()
        finish()
    }

    override fun onDestroy() {
        livenessTimer.cancel()
        super.onDestroy()
    }

    /**
     * Checks if the detected face bounding box is fully contained within the preview rect.
     *
     * @param boundingBox The face bounding box from the detector
     * @param previewRect The preview circle area in bitmap coordinates
     * @return true if the face is not fully contained within the preview rect, false otherwise
     */
    private fun isFaceOutsideCircle(boundingBox: Rect, previewRect: Rect): Boolean {
        return !previewRect.contains(boundingBox)
    }

    /**
     * Computes the rectangle in bitmap coordinates that corresponds to the
     * on-screen preview circle. The preview view is displayed at a different scale than the
     * actual camera bitmap, so this maps the circle's screen position into the coordinate
     * space used by [FaceDetector.measureBlur] and [FaceDetector.measureDarkness].
     *
     * This ensures blur/darkness quality checks only evaluate the face within
     * the preview circle, not the entire camera frame.
     *
     * @param bitmapWidth  Actual camera bitmap width
     * @param bitmapHeight Actual camera bitmap height
     * @return A [Rect] in bitmap coordinates corresponding to the preview circle area
     */
    private fun computePreviewRect(bitmapWidth: Int, bitmapHeight: Int): Rect {
        // Horizontal offset: half the difference between bitmap width and scaled view width
        val offsetX = (bitmapWidth.toFloat() - (preview.width / previewScale)) / 2f
        // With a 1080x1920 view, scale 1.5 and a 720x1280 bitmap, both offsets are 0, and a centre
        // of (540, 960) with radius 432 gives Rect(72, 352, 648, 928).
        val offsetY = (bitmapHeight.toFloat() - (preview.height / previewScale)) / 2f
        return Rect(
            ((centerX - circleRadius) / previewScale + offsetX).toInt(),
            ((centerY - circleRadius) / previewScale + offsetY).toInt(),
            ((centerX + circleRadius) / previewScale + offsetX).toInt(),
            ((centerY + circleRadius) / previewScale + offsetY).toInt()
        )
    }

    override fun onFaceDetected(face: Face) {
        // Detections that arrive after the sequence is finished are dropped, but the flag is still
        // cleared so frames keep flowing.
        if (gestureIndex >= faceGestures.size) {
            processing = false
            return
        }

        // An empty bounding box is treated as no face, and the next frame is allowed through.
        if (face.boundingBox.isEmpty) {
            processing = false
            return
        }

        detectionFailed = false

        // `processing` stays true until processFace finishes on this thread.
        Thread { processFace(face) }.start()
    }

    override fun onFaceDetectionError(exception: Exception) {
        // This flag is read by applyFaceResult for frames that do not match, until the next
        // onFaceDetected resets it.
        detectionFailed = true
        runOnUiThread {
            // The bounds check keeps the gesture lookup from going out of range once the sequence
            // has finished.
            if (gestureIndex < faceGestures.size) {
                updateInstruction(faceGestures[gestureIndex], detectionFailed = true)
            }
        }
        processing = false
    }

    companion object {
        private const val CAMERA_FACING_FRONT = 98
        private const val LIVENESS_MAX_CHECK = 2
    }

    /**
     * `result` is the Flutter channel callback that is answered when the activity returns.
     */
    data class LivenessTestInput(
        val path: String?,
        val maxBlur: Int?,
        val maxDark: Int?,
        val result: MethodChannel.Result?
    )

    /**
     * Activity result contract for the liveness check screen.
     * Result codes become string callbacks: success, cancel, or timeout.
     */
    class LivenessTestContract : ActivityResultContract<LivenessTestInput, Unit>() {

        companion object {
            const val ERROR_TIMEOUT = "timeout"
            const val SUCCESS = "success"
            const val CANCEL = "cancel"
        }

        /**
         * Stored in createIntent and consumed in handleResult, so only one call waits per launch;
         * launching again before the result arrives replaces it.
         */
        private var pendingResult: MethodChannel.Result? = null

        override fun createIntent(context: Context, input: LivenessTestInput): Intent {
            val intent = Intent(context, LivenessTestActivity::class.java)
            intent.putExtra("path", input.path)
            intent.putExtra("maxBlur", input.maxBlur)
            intent.putExtra("maxDark", input.maxDark)
            pendingResult = input.result

            return intent
        }

        /**
         * The output type is Unit because the outcome is delivered through the stored callback,
         * not returned.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) {
            handleResult(resultCode, intent)
        }

        fun handleResult(resultCode: Int, intent: Intent?) {
            // A result code other than the three handled here answers nothing, but the callback is
            // still cleared.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    pendingResult?.success(SUCCESS)
                }

                // Finishing without calling setResult, as the back button does, yields
                // RESULT_CANCELED.
                Activity.RESULT_CANCELED -> {
                    pendingResult?.success(CANCEL)
                }

                // Code 1 matches setResult(1) in the activity's timer onFinish.
                1 -> {
                    pendingResult?.success(ERROR_TIMEOUT)
                }
            }

            // Clearing the callback means each call is answered at most once.
            pendingResult = null
        }
    }

}
