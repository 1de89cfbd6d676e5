/*
 * Takes a new PIN in a numeric, masked input and hands it to submit only when it has exactly six
 * characters. title and submit are open, so the confirm step reuses this screen. By default the
 * PIN goes to the host activity as ChangeUserPinView.
 */
package module.shared.app.pin.fragment

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.user.account.activity.ChangeUserPinView
import com.ixrozo.design.atom.input.BigInputCustomView

/**
 * PIN change, step 1: the new six-digit PIN.
 */
open class ChangePinFragment : Fragment(R.layout.fragment_change_pin) {

    /**
     * Looked up on every access through requireView, so it can be used only while the view exists.
     */
    protected val input get() = requireView().findViewById<BigInputCustomView>(R.id.input_change_pin)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_change_pin_title).setText(title())
        // The filter stops typing at six characters; the click check still refuses shorter input.
        input.editText.filters = arrayOf(InputFilter.LengthFilter(6))
        input.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        view.findViewById<Button>(R.id.btn_change_pin).setOnClickListener {
            if (input.text.length != 6) input.setError(getString(R.string.error_pin_length)) else submit(input.text)
        }
    }

    open fun title() = R.string.title_new_pin

    open fun submit(pin: String) = (activity as ChangeUserPinView).onPinEntered(pin)

    companion object {
        fun newInstance() = ChangePinFragment()
    }
}
