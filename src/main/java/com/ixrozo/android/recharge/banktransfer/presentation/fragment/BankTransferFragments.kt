/*
 * Builds each step of a bank transfer as a fragment whose views are made in code, with no layout
 * file. BankTransferStep gives every step a vertical column and helpers that append texts, a field
 * and a button. Its call() runs a RechargeApi request and passes the response body on. Each step
 * reads what it needs from its arguments bundle and, when its request succeeds, reports to the
 * hosting activity through BankTransferView; which step comes next is the host's choice. The terms
 * step creates the order, opens the payment chooser and finishes the activity.
 */
package com.ixrozo.android.recharge.banktransfer.presentation.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.banktransfer.presentation.activity.BankTransferView
import com.ixrozo.common.extension.formatCurrency
import com.ixrozo.data.order.api.NewOrderApi
import com.ixrozo.data.recharge.api.RechargeApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import retrofit2.Response
import shared.data.entity.order.model.request.BankTransferBody

/**
 * A step of the bank transfer: a column of texts, at most one field and one button, and the
 * server call that the button makes before the host goes on.
 */
abstract class BankTransferStep : Fragment() {

    /**
     * Resolved by Koin on first use.
     */
    protected val rechargeApi: RechargeApi by inject()
    /**
     * Read again on every use, so it refers to the current activity. requireActivity throws when
     * the fragment is detached, and the cast fails unless the activity implements
     * BankTransferView.
     */
    protected val host get() = requireActivity() as BankTransferView
    /**
     * Holds the subscriptions made by call(); clearing it in onDestroyView stops requests whose
     * view is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set in onCreateView, so text, field and button work only from onViewCreated on.
     */
    protected lateinit var column: LinearLayout
    /**
     * The last field added; button passes its text, or an empty string on a step without a field.
     */
    protected var field: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            setBackgroundColor(0xFFFFFFFF.toInt())
            // A clickable root takes the touches that land on it, so taps do not reach views lying
            // under this step.
            isClickable = true
            column = this
        }

    /**
     * Returns the new TextView so a caller can add a click listener, as the bank chooser does.
     */
    protected fun text(value: CharSequence) = TextView(requireContext()).also { it.text = value; column.addView(it) }

    /**
     * The id lets Android save and restore the typed text with the view hierarchy; the input type
     * is numeric unless a caller passes another.
     */
    protected fun field(id: Int, hint: Int, type: Int = InputType.TYPE_CLASS_NUMBER) =
        EditText(requireContext()).also { it.id = id; it.setHint(hint); it.inputType = type; field = it; column.addView(it) }

    protected fun button(label: Int, onClick: (String) -> Unit) = Button(requireContext()).also {
        // Every step's button gets this same id.
        it.id = R.id.btn_transfer_continue
        it.setText(label)
        // The field is read at the moment of the tap, not when the button is made.
        it.setOnClickListener { onClick(field?.text?.toString().orEmpty()) }
        column.addView(it)
    }

    /** Runs [call] with its result's body, showing the server's refusal otherwise. */
    protected fun <T> call(call: Observable<Response<T>>, onDone: (T) -> Unit) {
        (disposables + call.map { it.body()!! }.compose(IoThreadScheduler())).observe(viewLifecycleOwner, Observer {
            // The body is taken with !!, so a response without one makes map throw, and the stream
            // ends in error instead of reaching onDone. Success passes the body on, Failure shows
            // its error through showErrorMessage, and any other Resource state is ignored. The
            // observer is tied to viewLifecycleOwner, which exists only while the view does.
            when (it) {
                is Resource.Success -> onDone(it.data)
                is Resource.Failure -> requireActivity().showErrorMessage(it.error)
                else -> Unit
            }
        })
    }

    /**
     * Null when the key is missing or was stored as null; each caller chooses orEmpty or !! for
     * its key.
     */
    protected fun arg(key: String) = requireArguments().getString(key)

    /**
     * A missing or non-numeric value counts as 0. "6500" shows as Rp with 6500.0 formatted, while
     * null or "abc" shows Rp with 0.0 formatted.
     */
    protected fun rupiah(value: String?) = "Rp " + (value?.toDoubleOrNull() ?: 0.0).formatCurrency()

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the composite usable when the fragment's view is made
        // again, as when it returns from the back stack.
        disposables.clear()
        super.onDestroyView()
    }
}

/** The banks to send to, each with its transfer fee. */
class ChooserFragment : BankTransferStep() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        text(getString(R.string.label_transfer_choose_bank))
        // Each bank becomes a tappable text once the list arrives. A tap reports the bank's code
        // as both operator and plan code, its fee as text and no note.
        call(rechargeApi.getBankList()) { list ->
            list.banks.forEach { bank ->
                text(bank.name).setOnClickListener { host.onOperatorSelected(bank.code, bank.code, bank.fee.toString(), bank.name, null) }
            }
        }
    }

    companion object {
        fun newInstance(productType: String, rechargeNo: String?) = ChooserFragment().apply { arguments = bundleOf("PRODUCT_TYPE" to productType, "RECHARGE_NO" to rechargeNo) }
    }
}

/** The account number, whose owner the bank names before the transfer goes on. */
class AccountNumberInputFragment : BankTransferStep() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing operator name shows as empty text.
        text(arg("OPERATOR_NAME").orEmpty())
        // The field starts with RECHARGE_NO; a null value leaves it empty.
        field(R.id.et_transfer_account, R.string.label_transfer_account).setText(arg("RECHARGE_NO"))
        // The typed number goes to the owner lookup with OPERATOR_CODE, which must be present or
        // !! throws. The lookup's inquiry id and account name then go to the host with empty
        // notes.
        button(R.string.button_transfer_check) { number ->
            call(rechargeApi.getBankTransferBankOwner(arg("OPERATOR_CODE")!!, number)) { host.onNotesEntered(it.inquiryId, number, it.accountName, "") }
        }
    }

    companion object {
        fun newInstance(operatorCode: String, planCode: String, transferFee: String?, operatorName: String, operatorNote: String?, rechargeNo: String?) =
            AccountNumberInputFragment().apply {
                arguments = bundleOf("OPERATOR_CODE" to operatorCode, "PLAN_CODE" to planCode, "FEE" to transferFee,
                    "OPERATOR_NAME" to operatorName, "OPERATOR_NOTE" to operatorNote, "RECHARGE_NO" to rechargeNo)
            }
    }
}

/** The amount to send. */
class AmountInputFragment : BankTransferStep() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fee goes through rupiah, so a missing fee shows the formatted value of 0.
        text(arg("OPERATOR_NAME") + "\n" + getString(R.string.label_transfer_fee, rupiah(arg("FEE"))))
        field(R.id.et_transfer_amount, R.string.label_transfer_amount)
        // The amount goes to the host exactly as typed, even when empty; this step checks nothing.
        button(R.string.button_continue) { host.onAmountEntered(it) }
    }

    companion object {
        fun newInstance(operatorCode: String, planCode: String, transferFee: String?, operatorName: String, operatorNote: String?) =
            AmountInputFragment().apply {
                arguments = bundleOf("OPERATOR_CODE" to operatorCode, "PLAN_CODE" to planCode, "FEE" to transferFee, "OPERATOR_NAME" to operatorName, "OPERATOR_NOTE" to operatorNote)
            }
    }
}

/** What goes where, a note for the receiver; the server checks the transfer before its terms. */
class NoteInputFragment : BankTransferStep() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sums up the transfer: the account name, the bank and number, the amount and the fee,
        // each amount passed through rupiah.
        text("${arg("ACCOUNT_NAME")}\n${arg("OPERATOR_NAME")} ${arg("RECHARGE_NO")}\n${rupiah(arg("AMOUNT"))}\n" + getString(R.string.label_transfer_fee, rupiah(arg("FEE"))))
        field(R.id.et_transfer_note, R.string.label_transfer_note, InputType.TYPE_CLASS_TEXT)
        // An empty note is sent as null. AMOUNT must be present or !! throws, and a missing
        // RECHARGE_NO is sent as an empty string. The host moves on only once the server accepts
        // the transfer.
        button(R.string.button_continue) { note ->
            call(rechargeApi.validateBankTransfer(arg("AMOUNT")!!, arg("RECHARGE_NO").orEmpty(), note.ifEmpty { null })) { host.onTermsRequested() }
        }
    }

    companion object {
        fun newInstance(transferFee: String?, operatorName: String, operatorNote: String?, rechargeNo: String?, accountName: String, amount: String) =
            NoteInputFragment().apply {
                arguments = bundleOf("FEE" to transferFee, "OPERATOR_NAME" to operatorName, "OPERATOR_NOTE" to operatorNote,
                    "RECHARGE_NO" to rechargeNo, "ACCOUNT_NAME" to accountName, "AMOUNT" to amount)
            }
    }
}

/** The transfer's terms; agreeing makes the transfer's order, paid in the payment chooser. */
class TermsInputFragment : BankTransferStep() {
    /**
     * Only this step creates orders, so only it injects the order API.
     */
    private val newOrderApi: NewOrderApi by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The terms load before anything is drawn, so the agree button exists only after they
        // arrive.
        call(rechargeApi.getBankTransferBankTerms()) { terms ->
            text(terms.terms)
            button(R.string.button_transfer_agree) {
                // PRODUCT_TYPE, INQUIRY_ID and AMOUNT must all be in the arguments, or !! throws
                // on the tap.
                call(newOrderApi.createOrderBankTransfer(BankTransferBody(arg("PRODUCT_TYPE")!!, arg("INQUIRY_ID")!!, arg("AMOUNT")!!))) { order ->
                    startActivity(OrderPaymentChooserActivity.createIntent(requireContext(), order.id))
                    // Finishing the activity after starting the chooser removes the transfer
                    // steps, so Back from payment does not return to them.
                    requireActivity().finish()
                }
            }
        }
    }

    companion object {
        fun newInstance(productType: String, inquiryId: String, amount: String, paymentMethod: String, notes: String) =
            TermsInputFragment().apply {
                arguments = bundleOf("PRODUCT_TYPE" to productType, "INQUIRY_ID" to inquiryId, "AMOUNT" to amount, "PAYMENT_METHOD" to paymentMethod, "NOTES" to notes)
            }
    }
}
