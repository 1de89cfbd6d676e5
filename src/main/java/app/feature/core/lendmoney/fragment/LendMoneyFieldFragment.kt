package app.feature.core.lendmoney.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R

/**
 * The lend-money screens' one-field form: [label] over a field of [inputType] that starts at
 * [value]; the button sends the trimmed text to [submit] once [error] finds nothing wrong with it,
 * else shows what is wrong.
 */
abstract class LendMoneyFieldFragment(private val label: Int, private val inputType: Int = InputType.TYPE_CLASS_TEXT) : Fragment() {

    abstract fun value(): String

    /** What is wrong with [text], or null. */
    abstract fun error(text: String): String?

    abstract fun submit(text: String)

    open fun hint(): String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lend_money_field, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_lend_money_label).setText(label)
        val field = view.findViewById<EditText>(R.id.et_lend_money_field)
        val errorView = view.findViewById<TextView>(R.id.tv_lend_money_error)
        field.inputType = inputType
        field.hint = hint()
        if (savedInstanceState == null) field.setText(value())
        view.findViewById<View>(R.id.btn_lend_money_next).setOnClickListener {
            val text = field.text.toString().trim()
            val error = error(text)
            errorView.text = error
            errorView.visibility = if (error == null) View.GONE else View.VISIBLE
            if (error == null) submit(text)
        }
    }
}
