package app.shared.common.util

import android.text.InputType
import android.widget.EditText
import com.ixrozo.design.atom.input.CurrencyTextWatcher
import java.util.Locale

object KeyboardUtils {
    /** Makes [editText] take digits only and show them as a rupiah amount: "1500000" as "1.500.000". */
    fun applyCurrency(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.addTextChangedListener(CurrencyTextWatcher({ Locale("id", "ID") }, { 0 }))
    }
}
