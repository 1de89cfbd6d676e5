package com.ixrozo.android.recharge.shared.presentation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.recharge.base.widget.RechargeInputDataCustomView
import com.ixrozo.android.recharge.base.widget.RechargeOperatorAvailableListCustomView
import com.ixrozo.android.recharge.base.widget.RechargeProductSelectedCustomView
import com.ixrozo.android.recharge.base.widget.RechargeStaticInfoCustomView
import com.ixrozo.android.recharge.RechargeFormViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

/**
 * One step of a bill or top-up form: a title, the customer number when the step asks for it, a
 * message, a list to choose from or the details of a bill, and a button to go on.
 */
abstract class RechargeStepFragment : Fragment(R.layout.fragment_recharge_step) {

    protected val viewModel: RechargeFormViewModel by viewModel()

    protected fun arg(key: String): String? = arguments?.getString(key)

    protected fun title(text: CharSequence) {
        requireView().findViewById<TextView>(R.id.tv_step_title).text = text
    }

    /** Shows the number field with [hint], filled with [value]. */
    protected fun input(hint: String, value: String?): EditText =
        requireView().findViewById<RechargeInputDataCustomView>(R.id.input_recharge_no).run {
            visibility = View.VISIBLE
            setHint(hint)
            getEditText().apply { if (text.isEmpty()) setText(value.orEmpty()) }
        }

    protected fun number(): String =
        requireView().findViewById<RechargeInputDataCustomView>(R.id.input_recharge_no).getEditText().text.toString().trim()

    /** The logos of the operators that the number may belong to. */
    protected fun operatorLogos(images: List<String>) =
        requireView().findViewById<RechargeOperatorAvailableListCustomView>(R.id.operators_available).setImages(images)

    /** What was chosen so far: [title] and, on the right, [caption]. */
    protected fun selected(title: String, caption: String?) =
        requireView().findViewById<RechargeProductSelectedCustomView>(R.id.product_selected).run {
            visibility = View.VISIBLE
            setLabel(title)
            textLabelRight.text = caption
        }

    /** The amount to pay, in its own card. */
    protected fun total(label: String, value: String) =
        requireView().findViewById<RechargeStaticInfoCustomView>(R.id.info_total).run {
            visibility = View.VISIBLE
            setLabel(label)
            textValue.text = value
        }

    protected fun message(text: String?) {
        requireView().findViewById<TextView>(R.id.tv_step_message).apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** Lists [rows] (a title and a caption each); a tap on one runs [onClick] with its index, when given. */
    protected fun rows(rows: List<Pair<String, String?>>, onClick: ((Int) -> Unit)? = null) {
        val list = requireView().findViewById<LinearLayout>(R.id.ll_step_items)
        list.removeAllViews()
        rows.forEachIndexed { index, (title, caption) ->
            LayoutInflater.from(list.context).inflate(R.layout.item_recharge_row, list, false).apply {
                findViewById<TextView>(R.id.tv_row_title).text = title
                findViewById<TextView>(R.id.tv_row_caption).text = caption
                onClick?.let { click -> setOnClickListener { click(index) } }
                list.addView(this)
            }
        }
    }

    protected fun button(label: String, onClick: () -> Unit) {
        requireView().findViewById<Button>(R.id.btn_step_continue).apply {
            text = label
            visibility = View.VISIBLE
            setOnClickListener { onClick() }
        }
    }

    /**
     * Observes [data]: a progress bar while it loads, then [onSuccess]; a failure goes to
     * [onFailure], by default shown as the step's message.
     */
    protected fun <T> load(data: LiveData<Resource<T>>, onFailure: (Throwable) -> Unit = { message(it.message) }, onSuccess: (T) -> Unit) {
        val progress = requireView().findViewById<View>(R.id.pb_step)
        val button = requireView().findViewById<View>(R.id.btn_step_continue)
        data.observe(viewLifecycleOwner, Observer {
            progress.visibility = if (it is Resource.Loading) View.VISIBLE else View.GONE
            button.isEnabled = it !is Resource.Loading
            when (it) {
                is Resource.Success -> onSuccess(it.data)
                is Resource.Failure -> requireActivity().handleError(it.error) { error -> onFailure(error) }
                else -> Unit
            }
        })
    }

    /** The host activity as the callback type [T] that it implements. */
    protected inline fun <reified T> host(): T = requireActivity() as T

    companion object {
        fun rupiah(value: Double): String = String.format(Locale("in", "ID"), "Rp %,.0f", value)

        fun <F : Fragment> F.withArgs(vararg args: Pair<String, Any?>): F = apply { arguments = bundleOf(*args) }
    }
}
