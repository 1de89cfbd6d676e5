/*
 * Stand-in for the face-detection library's gestures (see detection/FaceDetector.kt); not part of the app:
 * the head poses that a liveness check asks for, judged by the face's turn.
 */
package gestures

import com.ixrozo.android.R
import detection.Face
import kotlin.math.abs

/** A head pose that the liveness check asks for, with its instruction and picture. */
enum class FaceGesture(val messageRes: Int, val imageRes: Int) {
    HEAD_LOOK_STRAIGHT(R.string.face_look_straight, R.drawable.ic_face_look_straight),
    HEAD_TURN_LEFT(R.string.face_turn_left, R.drawable.ic_face_turn_left),
    HEAD_TURN_RIGHT(R.string.face_turn_right, R.drawable.ic_face_turn_right)
}

/** Whether the face holds the gesture, and how far along it is (0 to 1). */
data class GestureResult(val matched: Boolean, val progress: Float?)

object GestureEvaluator {

    private const val STRAIGHT_DEGREES = 10f
    private const val TURN_DEGREES = 25f

    fun evaluate(gesture: FaceGesture, face: Face): GestureResult {
        val progress = when (gesture) {
            FaceGesture.HEAD_LOOK_STRAIGHT -> 1 - (abs(face.yaw) - STRAIGHT_DEGREES).coerceAtLeast(0f) / TURN_DEGREES
            FaceGesture.HEAD_TURN_LEFT -> face.yaw / TURN_DEGREES
            FaceGesture.HEAD_TURN_RIGHT -> -face.yaw / TURN_DEGREES
        }.coerceIn(0f, 1f)
        return GestureResult(progress >= 1f, progress)
    }
}
