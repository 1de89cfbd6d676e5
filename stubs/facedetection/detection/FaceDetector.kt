/*
 * Stand-in for a face-detection library (packages `detection` and `gestures`, stubs/facedetection), which
 * no registry serves and whose model (in the app's assets) can't be had; not part of the app. It finds the
 * face in a frame by its skin and measures the head's turn from where the eyes and nose (the dark parts
 * within the skin) lie across the face; blur and darkness from the frame's pixels.
 */
package detection

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import kotlin.math.asin
import kotlin.math.sqrt

/**
 * A face found in a frame: where it is, and how far the head is turned ([yaw], degrees, positive
 * to the face's left).
 */
data class Face(val boundingBox: Rect, val yaw: Float = 0f)

/**
 * Finds the face in a frame (as the user sees it: upright and mirrored) without the model that
 * [assets] would hold, and measures a region's blur and darkness, 0 to 100.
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

    /**
     * Reports the face in [bitmap], or one with an empty box when there is none: the box of its skin, and
     * its turn from how far the eyes and nose (dark within the skin) lie off the face's middle, the head
     * taken as round (off by a quarter of its width: turned 30 degrees). Mirrored, a face turned to its
     * left has them to the left.
     */
    fun detectFaces(bitmap: Bitmap) {
        try {
            val width = bitmap.width
            val pixels = IntArray(width * bitmap.height).also { bitmap.getPixels(it, 0, width, 0, 0, width, bitmap.height) }
            val box = Rect()
            val spans = (0 until bitmap.height).mapNotNull { y ->
                val skin = (0 until width).filter { isSkin(pixels[y * width + it]) }
                if (skin.size < width / 20) null else Triple(y, skin.first(), skin.last()).also { box.union(it.second, y, it.third + 1, y + 1) }
            }
            if (box.width() * box.height() < pixels.size / 50) return listener?.onFaceDetected(Face(Rect())) ?: Unit
            var sum = 0L
            var count = 0
            for ((y, left, right) in spans) for (x in left..right) if (luma(pixels[y * width + x]) < FEATURE_LUMA) {
                sum += x
                count++
            }
            if (count == 0) return listener?.onFaceDetected(Face(Rect())) ?: Unit
            val offset = (sum.toDouble() / count - box.exactCenterX()) / (box.width() / 2.0)
            listener?.onFaceDetected(Face(box, Math.toDegrees(asin(-offset.coerceIn(-1.0, 1.0))).toFloat()))
        } catch (e: Exception) {
            listener?.onFaceDetectionError(e)
        }
    }

    /** Lit skin's colour: red over green and blue, by a margin. */
    private fun isSkin(color: Int): Boolean {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r > b && r - minOf(g, b) > 15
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

    private fun luma(bitmap: Bitmap, x: Int, y: Int): Double = luma(bitmap.getPixel(x, y))

    private fun luma(color: Int): Double = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)

    private companion object {
        /** Eyes and nose are darker than this; lit skin is brighter. */
        const val FEATURE_LUMA = 100
    }
}
