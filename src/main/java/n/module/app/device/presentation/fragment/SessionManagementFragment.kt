/*
 * Lists the devices signed in to the account and lets the user sign out one of them or all but
 * this one. Every request goes through load: the first fetch of the list and each sign-out. load
 * maps the response body to its sessions, runs the request off the main thread and redraws the
 * rows from the result. So after a successful sign-out, the list shown is the sessions that
 * response returned.
 */
package n.module.app.device.presentation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.data.devicemanagement.api.DeviceManagementApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import retrofit2.Response
import shared.data.entity.devicemanagement.model.DeviceSessionResponse

/**
 * The devices signed in to the account: each other one can be signed out, or all of them at once.
 */
class SessionManagementFragment : Fragment(R.layout.fragment_session_management) {

    private val api: DeviceManagementApi by inject()
    /**
     * Holds every request subscription so onDestroyView can dispose them all together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Lazy because requireActivity works only once the fragment is attached.
     */
    private val loading by lazy { LoadingDialog(requireActivity()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Signing out the other devices reuses load, so its reply redraws the list.
        view.findViewById<Button>(R.id.btn_sign_out_others).setOnClickListener { load(api.deleteOtherSessions()) }
        load(api.getListSession())
    }

    /**
     * Each call adds one more subscription to disposables and one more observer bound to the
     * view's lifecycle.
     */
    private fun load(request: Observable<Response<DeviceSessionResponse>>) {
        (disposables + request.map { it.body()!!.sessions }.compose(IoThreadScheduler())).observe(viewLifecycleOwner) {
            // The dialog shows only while the state is Loading, so both Success and Failure hide
            // it.
            loading.setLoading(it is Resource.Loading)
            when (it) {
                is Resource.Success -> show(it.data)
                is Resource.Failure -> requireActivity().handleError(it.error)
                else -> {}
            }
        }
    }

    /**
     * Rebuilds the rows from scratch, so repeated responses do not stack duplicate rows.
     */
    private fun show(sessions: List<DeviceSessionResponse.DeviceSession>) {
        val list = requireView().findViewById<LinearLayout>(R.id.ll_sessions)
        list.removeAllViews()
        sessions.forEach { session ->
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_device_session, list, false)
            row.findViewById<TextView>(R.id.tv_device_name).text = session.deviceName
            row.findViewById<TextView>(R.id.tv_device_last_active).text = session.lastActive
            row.findViewById<Button>(R.id.btn_device_sign_out).run {
                // The current device's row has no sign-out button, so this screen cannot end the
                // session in use.
                visibility = if (session.isCurrent) View.GONE else View.VISIBLE
                setOnClickListener { load(api.deleteSession(session.id)) }
            }
            list.addView(row)
        }
        // With a single session (just this device) there is no other device to sign out, so the
        // button is hidden.
        requireView().findViewById<Button>(R.id.btn_sign_out_others).visibility = if (sessions.size > 1) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        disposables.clear()
        // Hides the dialog in case a request was still loading when the view went away.
        loading.setLoading(false)
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = SessionManagementFragment()
    }
}
