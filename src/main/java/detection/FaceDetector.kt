package detection

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import kotlin.math.sqrt

/**
 * A face found in a frame: where it is, and how far the head is turned ([yaw], degrees, positive
 * to the face's left).
 */
data class Face(val boundingBox: Rect, val yaw: Float = 0f)

/**
 * Finds the face in a frame with the device's own face detector (android.media.FaceDetector, which
 * needs no model from [assets]) and measures a region's blur and darkness, 0 to 100.
 */
class FaceDetector(@Suppress("unused") private val assets: AssetManager) {

    interface FaceDetectorListener {
        fun onFaceDetected(face: Face)
        fun onFaceDetectionError(exception: Exception)
    }

    private var listener: FaceDetectorListener? = null

    fun setListener(listener: FaceDetectorListener) {
        this.listener = listener
    }

    /** Reports the most confident face in [bitmap], or one with an empty box when there is none. */
    fun detectFaces(bitmap: Bitmap) {
        try {
            // the detector takes RGB_565 frames of even width
            val frame = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width - bitmap.width % 2, bitmap.height).copy(Bitmap.Config.RGB_565, false)
            val found = arrayOfNulls<android.media.FaceDetector.Face>(1)
            val count = android.media.FaceDetector(frame.width, frame.height, 1).findFaces(frame, found)
            val face = found[0]
            if (count == 0 || face == null) return listener?.onFaceDetected(Face(Rect())) ?: Unit
            val eyes = PointF().also { face.getMidPoint(it) }
            val half = face.eyesDistance() * 1.5f
            val box = Rect((eyes.x - half).toInt(), (eyes.y - half).toInt(), (eyes.x + half).toInt(), (eyes.y + half * 1.4f).toInt())
            listener?.onFaceDetected(Face(box, Math.toDegrees(face.pose(android.media.FaceDetector.Face.EULER_Y).toDouble()).toFloat()))
        } catch (e: Exception) {
            listener?.onFaceDetectionError(e)
        }
    }

    /** How blurred [region] is: 100 for flat, falling as its edges get sharper (the Laplacian's spread). */
    fun measureBlur(bitmap: Bitmap, region: Rect): Double {
        val area = clip(bitmap, region) ?: return 100.0
        val values = ArrayList<Double>()
        for (y in area.top + 1 until area.bottom - 1) for (x in area.left + 1 until area.right - 1) {
            values += 4 * luma(bitmap, x, y) - luma(bitmap, x - 1, y) - luma(bitmap, x + 1, y) - luma(bitmap, x, y - 1) - luma(bitmap, x, y + 1)
        }
        if (values.isEmpty()) return 100.0
        val mean = values.average()
        val spread = sqrt(values.sumOf { (it - mean) * (it - mean) } / values.size)
        return (100 - spread).coerceIn(0.0, 100.0)
    }

    /** How dark [region] is: 100 for black, 0 for white (its mean brightness). */
    fun measureDarkness(bitmap: Bitmap, region: Rect): Double {
        val area = clip(bitmap, region) ?: return 100.0
        var sum = 0.0
        var count = 0
        for (y in area.top until area.bottom step 2) for (x in area.left until area.right step 2) {
            sum += luma(bitmap, x, y)
            count++
        }
        return if (count == 0) 100.0 else 100 - sum / count * 100 / 255
    }

    private fun clip(bitmap: Bitmap, region: Rect): Rect? =
        Rect(region).takeIf { it.intersect(0, 0, bitmap.width, bitmap.height) }

    private fun luma(bitmap: Bitmap, x: Int, y: Int): Double =
        bitmap.getPixel(x, y).let { 0.299 * Color.red(it) + 0.587 * Color.green(it) + 0.114 * Color.blue(it) }
}
