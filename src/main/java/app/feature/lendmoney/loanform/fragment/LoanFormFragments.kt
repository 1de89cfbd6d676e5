/*
 * The loan form's steps as screens. Each field step is a LendMoneyFieldFragment bound to one
 * String property of the LoanForm found by the tenor id in its arguments. It reads that property
 * for the start value and writes the accepted text back before finishing the activity. The address
 * pages list regions one level per page, store the tapped region, and let
 * LendMoneyLoanFormAddressActivity choose the next page. Every step reaches the same form through
 * LoanFormViewModel, so a step can be opened again and edited.
 */
package app.feature.lendmoney.loanform.fragment

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.feature.core.lendmoney.fragment.LendMoneyFieldFragment
import app.feature.core.lendmoney.fragment.LendMoneyListFragment
import app.feature.lendmoney.loanform.LoanForm
import app.feature.lendmoney.loanform.LoanFormViewModel
import com.ixrozo.android.R
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormAddressActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.data.entity.lendmoney.model.Region
import kotlin.reflect.KMutableProperty1

/**
 * TENOR_ID and PAGE have the same text as the keys in LendMoneyApplicationFragments.
 */
private const val TENOR_ID = "TENOR_ID"
private const val PAGE = "PAGE"
private const val PARENT = "PARENT"

/** A step of the loan form that fills one of the customer's [field]s, then goes back to the form. */
abstract class LoanFormFieldFragment(label: Int, private val field: KMutableProperty1<LoanForm, String>, inputType: Int = InputType.TYPE_CLASS_TEXT) :
    LendMoneyFieldFragment(label, inputType) {

    private val viewModel: LoanFormViewModel by viewModel()

    /**
     * The form is looked up on each access. form throws IllegalStateException when no application
     * is kept for the tenor id, for example after it has been submitted.
     */
    private val form get() = viewModel.form(requireArguments().getString(TENOR_ID))

    override fun value() = field.get(form)

    /**
     * Only empty text fails. Since the field fragment trims first, text of only spaces fails too.
     */
    override fun error(text: String): String? = getString(R.string.error_lend_money_required).takeIf { text.isEmpty() }

    override fun submit(text: String) {
        // The text is written through the property reference into the shared LoanForm. Nothing
        // reaches the server until LoanFormViewModel.submit.
        field.set(form, text)
        requireActivity().finish()
    }
}

/**
 * Every newInstance in this file uses this to put the tenor id and any extra pairs into one
 * bundle.
 */
private fun <F : Fragment> F.with(tenorId: String?, vararg more: Pair<String, Any?>): F = apply { arguments = bundleOf(TENOR_ID to tenorId, *more) }

class NameFragment : LoanFormFieldFragment(R.string.label_lend_money_name, LoanForm::name, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME) {
    companion object {
        fun newInstance(tenorId: String?) = NameFragment().with(tenorId)
    }
}

/** The customer's NIK, the 16 digits of the identity card. */
class NikFragment : LoanFormFieldFragment(R.string.label_lend_money_nik, LoanForm::nik, InputType.TYPE_CLASS_NUMBER) {
    /**
     * Exactly 16 digits: "3201234567890123" passes, while 15 digits or any letter fails.
     */
    override fun error(text: String) = getString(R.string.error_lend_money_nik).takeUnless { text.matches(Regex("\\d{16}")) }

    companion object {
        fun newInstance(tenorId: String?) = NikFragment().with(tenorId)
    }
}

/** The customer's mobile number: 08 and 8 to 11 digits more. */
class PhoneNumberFragment : LoanFormFieldFragment(R.string.label_lend_money_phone, LoanForm::phoneNumber, InputType.TYPE_CLASS_PHONE) {
    /**
     * From "0812345678" (10 digits) up to 13 digits. A "+62" prefix fails.
     */
    override fun error(text: String) = getString(R.string.error_lend_money_phone).takeUnless { text.matches(Regex("08\\d{8,11}")) }

    companion object {
        fun newInstance(tenorId: String?) = PhoneNumberFragment().with(tenorId)
    }
}

class EmailFragment : LoanFormFieldFragment(R.string.label_lend_money_email, LoanForm::email, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
    override fun error(text: String) = getString(R.string.error_lend_money_email).takeUnless { text.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) }

    companion object {
        fun newInstance(tenorId: String?) = EmailFragment().with(tenorId)
    }
}

class OccupationFragment : LoanFormFieldFragment(R.string.label_lend_money_occupation, LoanForm::occupation) {
    companion object {
        fun newInstance(tenorId: String?) = OccupationFragment().with(tenorId)
    }
}

/** The address's last page: the street, house number and RT/RW in the village picked. */
class AddressStreetFragment : LoanFormFieldFragment(R.string.label_lend_money_street, LoanForm::street) {
    companion object {
        fun newInstance(page: Int, tenorId: String?, village: String) = AddressStreetFragment().with(tenorId, PAGE to page, PARENT to village)
    }
}

/** An address page: the regions of the level [PAGE] (0 province to 3 village) inside the one picked before; a tap picks one and goes on. */
class AddressSelectionFragment : LendMoneyListFragment<List<Region>>() {

    /**
     * The inherited viewModel loads the regions; this one stores the pick in the form.
     */
    private val form: LoanFormViewModel by viewModel()

    /**
     * PAGE doubles as the region level. Page 0 lists provinces, and getRegions ignores PARENT
     * there.
     */
    override fun load() = viewModel.getRegions(requireArguments().getInt(PAGE), requireArguments().getString(PARENT).orEmpty())

    override fun rows(data: List<Region>) = data.map {
        Row(it.name, "") {
            val tenorId = requireArguments().getString(TENOR_ID).orEmpty()
            // setRegion clears every lower level, so changing the city also drops any district and
            // village picked before.
            form.setRegion(tenorId, requireArguments().getInt(PAGE), it)
            (requireActivity() as LendMoneyLoanFormAddressActivity).loadFormProgress(tenorId)
        }
    }

    companion object {
        fun newInstance(page: Int, tenorId: String?, parent: String) = AddressSelectionFragment().with(tenorId, PAGE to page, PARENT to parent)
    }
}

