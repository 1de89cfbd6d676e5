package n.module.app.couponuse.presentation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * A tab of a coupon's detail that shows one text: its description, its terms, its type.
 */
class CouponDescriptionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 32, 48, 32)
            text = requireArguments().getString(KEY_TEXT)
        }

    companion object {
        private const val KEY_TEXT = "TEXT"

        fun newInstance(text: String?) = CouponDescriptionFragment().apply { arguments = bundleOf(KEY_TEXT to text) }
    }
}
