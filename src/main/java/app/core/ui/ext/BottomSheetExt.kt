package app.core.ui.ext

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Follows this sheet: [onSlide] as it moves, [onStateChanged] when it settles in a state. */
fun <V : View> BottomSheetBehavior<V>.setSheetCallback(onSlide: (View, Float) -> Unit, onStateChanged: (View, Int) -> Unit) =
    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) = onSlide(bottomSheet, slideOffset)
        override fun onStateChanged(bottomSheet: View, newState: Int) = onStateChanged(bottomSheet, newState)
    })
