/*
 * Runs a Camera preview into an offscreen SurfaceTexture and paints each processed frame onto this
 * SurfaceView by hand. Callers set the listener and camera index, mark access as granted, then
 * call enableView; if the view has no width yet, the wanted flag makes onSizeChanged open the
 * camera later. disableView, also run when the surface is destroyed or the view detached, releases
 * the camera and clears wanted, so enableView must be called again afterwards.
 */
package com.ixrozo.android.main.camera

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Shows a camera's preview frames as its listener makes them: each NV21 frame goes to
 * [CameraViewListener.onCameraFrame], whose JPEG is drawn scaled to fill the view. Camera index
 * [CAMERA_ID_FRONT] or [CAMERA_ID_BACK] picks the camera by the way it faces.
 */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), Camera.PreviewCallback {

    class CameraFrame(val data: ByteArray, val width: Int, val height: Int)

    interface CameraViewListener {
        fun onCameraStarted(width: Int, height: Int)
        fun onCameraStopped()
        fun onCameraFrame(frame: CameraFrame, scale: Float): ByteArray
        fun onCameraDraw(canvas: android.graphics.Canvas, scale: Float)
    }

    private var cameraIndex = CAMERA_ID_BACK
    private var listener: CameraViewListener? = null
    private var accessGranted = false
    /**
     * Set by enableView and cleared by disableView, so a size change opens the camera only while
     * the caller still wants it.
     */
    private var wanted = false
    private var camera: Camera? = null
    private var previewTexture: SurfaceTexture? = null
    private var frameWidth = 0
    private var frameHeight = 0

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {}
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) = disableView()
        })
    }

    fun setCameraIndex(index: Int) {
        cameraIndex = index
    }

    fun setCameraViewListener(listener: CameraViewListener) {
        this.listener = listener
    }

    fun setCameraAccessGranted() {
        accessGranted = true
    }

    /** Opens the camera and starts its preview, once access is granted and the view has its size. */
    fun enableView() {
        wanted = true
        // All three returns leave wanted set, so a later size change calls this again.
        if (!accessGranted || camera != null || width == 0) return
        val facing = if (cameraIndex == CAMERA_ID_FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        // Picks the first camera facing the requested way; any index other than CAMERA_ID_FRONT
        // asks for the back one, and Camera.open() is the fallback when none matches.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
            Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }.facing == facing
        }
        val opened = (if (id != null) Camera.open(id) else Camera.open()) ?: return
        camera = opened
        val size = opened.parameters.previewSize
        frameWidth = size.width
        frameHeight = size.height
        // The preview goes to a texture not attached to this surface, so only what onPreviewFrame
        // draws is seen.
        previewTexture = SurfaceTexture(0)
        opened.setPreviewTexture(previewTexture)
        opened.setPreviewCallback(this)
        opened.startPreview()
        listener?.onCameraStarted(frameWidth, frameHeight)
    }

    fun disableView() {
        wanted = false
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
            listener?.onCameraStopped()
        }
        camera = null
        previewTexture?.release()
        previewTexture = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (wanted) enableView()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val listener = listener ?: return
        // Compares the view's width with the frame's height and its height with the frame's width,
        // taking the larger ratio: a 1080x2160 view and a 1280x720 frame give 1.5 and 1.6875, so
        // 1.6875.
        val scale = maxOf(width.toFloat() / frameHeight, height.toFloat() / frameWidth)
        val jpeg = listener.onCameraFrame(CameraFrame(data, frameWidth, frameHeight), scale)
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return
        val canvas = holder.lockCanvas() ?: return
        try {
            val w = (bitmap.width * scale).toInt()
            val h = (bitmap.height * scale).toInt()
            // Centres the scaled bitmap: in that example a 720x1280 bitmap becomes 1215x2160, so
            // left is (1080-1215)/2 = -67 and the sides are cut off.
            val left = (width - w) / 2
            val top = (height - h) / 2
            canvas.drawBitmap(bitmap, null, Rect(left, top, left + w, top + h), null)
            listener.onCameraDraw(canvas, scale)
        } finally {
            // In finally, so the canvas is posted back even if the listener throws while drawing.
            holder.unlockCanvasAndPost(canvas)
        }
    }

    override fun onDetachedFromWindow() {
        disableView()
        super.onDetachedFromWindow()
    }

    companion object {
        const val CAMERA_ID_BACK = 99
        const val CAMERA_ID_FRONT = 98
    }
}
