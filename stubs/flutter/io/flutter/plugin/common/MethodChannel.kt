/*
 * Stand-in for Flutter's method channel (io.flutter.plugin.common, part of the Flutter engine, which
 * no registry serves and which can't be had here), not part of the app: only the reply to a call
 * that the face liveness screen's contract answers. Whoever starts the screen hands in its Result.
 */
package io.flutter.plugin.common

class MethodChannel {

    /** The reply to one call on the channel. */
    interface Result {
        fun success(result: Any?)
    }
}
