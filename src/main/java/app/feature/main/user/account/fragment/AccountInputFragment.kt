/*
 * Base for one-field account steps: when the view is created it sets the title and lets the
 * subclass set up the input. The submit button trims the text, then either flags an empty required
 * field or passes the text to submit. Subclasses send their request through call, which shows the
 * loading dialog while the state is Loading, hands a success to the given block and puts a server
 * validation message on the input. The disposables and the dialog are released when the view is
 * destroyed.
 */
package app.feature.main.user.account.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.common.error.http.ValidationError
import com.ixrozo.design.atom.input.BigInputCustomView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * An account step with one field: its title, the field, and a button that sends what was typed.
 */
abstract class AccountInputFragment : Fragment(R.layout.fragment_account_input) {

    private val disposables = CompositeDisposable()
    /**
     * Created lazily because requireActivity only works once the fragment is attached.
     */
    private val loading by lazy { LoadingDialog(requireActivity()) }

    /**
     * Looks the view up on every read, so it is only usable between onViewCreated and
     * onDestroyView.
     */
    protected val input: BigInputCustomView get() = requireView().findViewById(R.id.input_account)

    abstract fun title(): String

    open fun setupInput(input: BigInputCustomView) {}

    abstract fun submit(text: String)

    /** Whether the field may stay empty. */
    open val optional = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_account_input_title).text = title()
        setupInput(input)
        view.findViewById<Button>(R.id.btn_account_submit).setOnClickListener {
            val text = input.text.trim()
            // With optional set to true, an empty string still goes to submit.
            if (text.isEmpty() && !optional) input.setError(getString(R.string.error_field_empty)) else submit(text)
        }
    }

    /**
     * Sends [request]; a field the server refuses gets its message on the input.
     */
    protected fun <T> call(request: Observable<T>, onSuccess: (T) -> Unit) {
        (disposables + request.compose(IoThreadScheduler())).observe(viewLifecycleOwner) {
            loading.setLoading(it is Resource.Loading)
            when (it) {
                is Resource.Success -> onSuccess(it.data)
                is Resource.Failure -> requireActivity().handleError(it.error) { error ->
                    val field = (error as? ValidationError)?.fields?.firstOrNull()?.message
                    if (field != null) input.setError(field) else requireActivity().showErrorMessage(error)
                }
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        loading.setLoading(false)
        super.onDestroyView()
    }
}
