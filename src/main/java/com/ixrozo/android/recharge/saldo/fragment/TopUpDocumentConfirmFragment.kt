/*
 * Shows the ID card photo and the address held by the host activity, then sends both in one
 * multipart request to the agent API. On success it finishes the activity. The host must implement
 * TopUpKtpCallbacks, which supplies the photo's file path and the address; both are read again
 * when the button is tapped. Each request's subscription goes into the fragment's
 * CompositeDisposable, which is cleared with the view. The request's Resource states drive the
 * button and the outcome.
 */
package com.ixrozo.android.recharge.saldo.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.recharge.topup.activity.TopUpKtpCallbacks
import com.ixrozo.data.agent.AgentAPI
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.android.ext.android.inject
import java.io.File

/** The ID card's photo and the address, checked and sent to the agent's profile; then back to the top-up. */
class TopUpDocumentConfirmFragment : Fragment() {

    private val agentApi: AgentAPI by inject()
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_top_up_document_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws ClassCastException when the host does not implement TopUpKtpCallbacks.
        val callbacks = requireActivity() as TopUpKtpCallbacks
        // decodeFile returns null for an unreadable path, which leaves the image empty.
        view.findViewById<ImageView>(R.id.iv_ktp_photo).setImageBitmap(BitmapFactory.decodeFile(callbacks.getKtpPath()))
        view.findViewById<TextView>(R.id.tv_ktp_address).text = callbacks.getAddress()
        val button = view.findViewById<Button>(R.id.btn_ktp_submit)
        button.setOnClickListener {
            val file = File(callbacks.getKtpPath())
            // The address goes as a text/plain part named "address"; the photo goes as a JPEG file
            // part named "ktp", under its own file name.
            val fields = hashMapOf<String, RequestBody>("address" to callbacks.getAddress().toRequestBody("text/plain".toMediaType()))
            val ktp = MultipartBody.Part.createFormData("ktp", file.name, file.asRequestBody("image/jpeg".toMediaType()))
            (disposables + agentApi.patchKtpAddress(fields, ktp).map { Unit }
                .compose(IoThreadScheduler())).observe(viewLifecycleOwner, Observer {
                // The button is disabled only while the upload runs, so a second tap cannot start
                // another one mid-request. It is enabled again on success or failure.
                button.isEnabled = it !is Resource.Loading
                when (it) {
                    is Resource.Success -> {
                        Toast.makeText(requireContext(), R.string.message_ktp_sent, Toast.LENGTH_SHORT).show()
                        requireActivity().finish()
                    }
                    is Resource.Failure -> requireActivity().handleError(it.error)
                    else -> Unit
                }
            })
        }
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable when the view is created again from
        // the back stack.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = TopUpDocumentConfirmFragment()
    }
}
