/*
 * Stand-in for the phone's cameras and for what the platform does with their frames (stubs/host), not part of
 * the app: Robolectric's camera gives no preview frames, its YuvImage makes no JPEG and its Bitmap turns no
 * pixels by a matrix. The walk's face:<degrees> step (and a test) holds a plain drawn face to the front
 * camera: an oval of skin before a light wall, two eyes and a nose, shifted across the face by the head's
 * turn. Each frame goes to the preview callback of the front camera whose preview runs, in NV21 as a
 * device's preview frames do. The shadows are named in src/test/resources/robolectric.properties.
 */
package stubs.host

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.GraphicsShadowPicker
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLegacyBitmap
import org.robolectric.shadows.ShadowNativeBitmap
import java.io.OutputStream
import java.util.Random
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/** A camera of the phone; the front one, while its preview runs, is where a held face's frames go. */
@Implements(Camera::class)
class FrontCamera : ShadowCamera() {

    @RealObject
    private lateinit var device: Camera

    @Implementation
    override fun setPreviewCallback(cb: Camera.PreviewCallback?) {
        super.setPreviewCallback(cb)
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), it) }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) previewing = this.takeIf { cb != null }
    }

    @Implementation
    override fun release() {
        super.release()
        if (previewing === this) previewing = null
    }

    companion object {
        private var previewing: FrontCamera? = null
        private val grain = Random()

        private val WALL = Color.rgb(205, 215, 225)
        private val SKIN = Color.rgb(224, 172, 140)
        private val EYE = Color.rgb(40, 30, 30)
        private val NOSE = Color.rgb(80, 50, 40)

        /** The phone's two cameras: the back one (id 0) and the front one (id 1), mounted as in most phones. */
        fun mount() {
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
            ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        }

        /** The front camera, if its preview runs, sees a face turned by [degrees] (positive: to the face's left). */
        fun show(degrees: Float) {
            val camera = previewing ?: return
            val size = camera.device.parameters.previewSize
            camera.invokePreviewCallback(frame(degrees, size.width, size.height))
        }

        /**
         * A frame of [width] by [height] as the front camera's sensor gives it (mounted at 270 degrees: so
         * turned it is upright, as the camera sees the user, unmirrored), with a sensor's grain. Upright, the
         * face is an oval in the middle; its eyes and nose move by the sine of the turn times half its width,
         * to the face's left (the camera's right). NV21: the luma of each pixel, then V and U of each 2x2 block.
         */
        fun frame(degrees: Float, width: Int, height: Int): ByteArray {
            val across = height // upright, the frame is as wide as the sensor is tall
            val cx = across / 2f
            val cy = width / 2f
            val rx = across * 0.19f
            val ry = across * 0.23f
            val shift = rx * sin(Math.toRadians(degrees.toDouble())).toFloat()
            // the sensor's pixel (x, y) is the upright picture's (y, width - 1 - x)
            fun color(x: Int, y: Int): Int {
                val u = y - cx
                val v = width - 1 - x - cy
                if ((u / rx) * (u / rx) + (v / ry) * (v / ry) > 1) return WALL
                val fx = (u - shift) / rx
                val fy = v / rx
                return when {
                    hypot(abs(fx) - 0.3f, fy + 0.3f) < 0.1f -> EYE
                    abs(fx) < 0.06f && fy in -0.1f..0.3f -> NOSE
                    else -> SKIN
                }
            }
            val frame = ByteArray(width * height * 3 / 2)
            for (y in 0 until height) for (x in 0 until width) {
                val c = color(x, y)
                val luma = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c) + grain.nextInt(49) - 24
                frame[y * width + x] = luma.roundToInt().coerceIn(0, 255).toByte()
                if (x % 2 == 0 && y % 2 == 0) {
                    val at = width * height + y / 2 * width + x
                    frame[at] = (0.5 * Color.red(c) - 0.419 * Color.green(c) - 0.081 * Color.blue(c) + 128).roundToInt().coerceIn(0, 255).toByte()
                    frame[at + 1] = (-0.169 * Color.red(c) - 0.331 * Color.green(c) + 0.5 * Color.blue(c) + 128).roundToInt().coerceIn(0, 255).toByte()
                }
            }
            return frame
        }
    }
}

/** The platform's JPEG encoder for camera frames (NV21), which Robolectric lacks. */
@Implements(YuvImage::class)
class DeviceYuvImage {

    @RealObject
    private lateinit var image: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        if (image.yuvFormat != ImageFormat.NV21) return false
        val data = image.yuvData
        val width = image.width
        val colors = IntArray(rectangle.width() * rectangle.height()) { i ->
            val x = rectangle.left + i % rectangle.width()
            val y = rectangle.top + i / rectangle.width()
            val luma = data[y * width + x].toInt() and 0xff
            val at = width * image.height + y / 2 * width + x / 2 * 2
            val v = (data[at].toInt() and 0xff) - 128
            val u = (data[at + 1].toInt() and 0xff) - 128
            Color.rgb((luma + 1.402 * v).roundToInt().coerceIn(0, 255), (luma - 0.344 * u - 0.714 * v).roundToInt().coerceIn(0, 255),
                (luma + 1.772 * u).roundToInt().coerceIn(0, 255))
        }
        return Bitmap.createBitmap(colors, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}

/**
 * Robolectric's legacy bitmap, whose pixels a matrix that turns or mirrors them moves as the platform's would
 * (its native graphics, which walks with a png step use, do that themselves).
 */
@Implements(value = Bitmap::class, shadowPicker = DeviceBitmap.Picker::class)
class DeviceBitmap : ShadowLegacyBitmap() {

    class Picker : GraphicsShadowPicker<Any>(DeviceBitmap::class.java, ShadowNativeBitmap::class.java)

    companion object {
        @JvmStatic
        @Implementation(methodName = "createBitmap")
        fun transformed(source: Bitmap, x: Int, y: Int, width: Int, height: Int, m: Matrix?, filter: Boolean): Bitmap {
            val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat()).also { m?.mapRect(it) }
            // a turn or a mirror (a camera frame put upright) of a bitmap with pixels; Robolectric's own for the rest
            val from = IntArray(width * height).takeIf { m != null && !m.isIdentity && (bounds.width() * bounds.height()).roundToInt() == width * height }
                ?.takeIf { runCatching { source.getPixels(it, 0, width, x, y, width, height) }.isSuccess }
                ?: return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter)
            val inverse = FloatArray(9).also { values -> Matrix().also { m!!.invert(it) }.getValues(values) }
            val result = Bitmap.createBitmap(bounds.width().roundToInt(), bounds.height().roundToInt(), source.config ?: Bitmap.Config.ARGB_8888)
            val to = IntArray(result.width * result.height) { i ->
                val px = i % result.width + bounds.left + 0.5f
                val py = i / result.width + bounds.top + 0.5f
                val sx = floor(inverse[0] * px + inverse[1] * py + inverse[2]).toInt()
                val sy = floor(inverse[3] * px + inverse[4] * py + inverse[5]).toInt()
                if (sx in 0 until width && sy in 0 until height) from[sy * width + sx] else Color.TRANSPARENT
            }
            result.setPixels(to, 0, result.width, 0, 0, result.width, result.height)
            return result
        }
    }
}
