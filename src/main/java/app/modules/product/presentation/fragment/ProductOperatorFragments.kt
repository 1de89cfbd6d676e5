/*
 * Lets the agent pick a product type's operator, either from a list or by typing a phone number,
 * then opens that product's screen. Both fragments read the category and type codes from the
 * arguments set in newInstance and fetch through BSARegisterViewModel; productIntent maps the type
 * code to an activity. For a type productIntent does not know, it gives no intent and the choice
 * does nothing.
 */
package app.modules.product.presentation.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import app.core.main.product.BSARegisterViewModel
import com.ixrozo.android.R
import com.ixrozo.android.product.activity.BSADepositActivity
import com.ixrozo.android.product.activity.BSARegisterActivity
import com.ixrozo.android.product.exception.PrefixNotFoundException
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePrepaidActivity
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/*
 * Picking the operator of a product type: from its list, or by a phone number's prefix. The product's
 * own flow then opens for that operator.
 */

/** The flow of the product [typeCode] for [operatorCode] (and the customer's [number]), where it has one. */
internal fun productIntent(context: Context, categoryCode: String, typeCode: String, operatorCode: String, number: String? = null): Intent? =
    when (typeCode) {
        "bsa_register" -> BSARegisterActivity.createIntent(context, categoryCode, typeCode, operatorCode)
        "bsa_deposit" -> BSADepositActivity.createIntent(context, categoryCode, typeCode, operatorCode)
        "mobile" -> RechargeMobilePrepaidActivity.createIntent(context, typeCode, number)
        else -> null
    }

/**
 * Lists the type's operators by name; a tapped row's index picks the operator whose code is passed
 * on.
 */
class ProductOperatorChooserFragment : RechargeStepFragment() {
    private val products: BSARegisterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These keys must match those set in newInstance; a missing one becomes an empty string.
        val category = arg("CATEGORY_CODE").orEmpty()
        val type = arg("TYPE_CODE").orEmpty()
        title(getString(R.string.label_choose_operator))
        load(products.getOperators(category, type)) { operators ->
            rows(operators.map { it.name to null }) { index ->
                productIntent(requireContext(), category, type, operators[index].code)?.let { startActivity(it) }
            }
        }
    }

    companion object {
        fun newInstance(categoryCode: String?, typeCode: String?) =
            ProductOperatorChooserFragment().withArgs("CATEGORY_CODE" to categoryCode, "TYPE_CODE" to typeCode)
    }
}

/**
 * Finds the operator from the typed number's prefix and opens the product with that number.
 */
class ProductOperatorPhoneFragment : RechargeStepFragment() {
    private val products: BSARegisterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val category = arg("CATEGORY_CODE").orEmpty()
        val type = arg("TYPE_CODE").orEmpty()
        title(getString(R.string.label_operator_phone))
        // The phone input type asks for a number keypad.
        input(getString(R.string.label_phone_number), null).inputType = InputType.TYPE_CLASS_PHONE
        button(getString(R.string.button_continue)) {
            // The number is read when the button is pressed; the same value is sent for the lookup
            // and passed on to the product.
            val number = number()
            load(products.getOperatorByPhone(category, type, number),
                onFailure = { message(if (it is PrefixNotFoundException) getString(R.string.label_operator_not_found) else it.message) }) {
                // A success clears any earlier message before the next screen opens.
                message(null)
                // Of the flows productIntent opens, only mobile uses the number.
                productIntent(requireContext(), category, type, it.code, number)?.let { intent -> startActivity(intent) }
            }
        }
    }

    companion object {
        fun newInstance(categoryCode: String?, typeCode: String?) =
            ProductOperatorPhoneFragment().withArgs("CATEGORY_CODE" to categoryCode, "TYPE_CODE" to typeCode)
    }
}
