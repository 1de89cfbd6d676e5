/*
 * Three screens of the ID card sign-up, each hosted by an activity that must implement
 * TopUpKtpCallbacks and that decides which screen comes next. The onboarding screen only asks the
 * host to start. The capture screen hands the camera a fresh file in the app's external pictures
 * folder, keeps that file's path across recreation, and reports the path once a non-empty photo
 * comes back. The address screen prefills the host's address and reports the trimmed text.
 */
package core.lib.feature.registration.presentation.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.recharge.topup.activity.TopUpKtpCallbacks
import java.io.File

/** What sending the ID card is for, and its start. */
class RegisterOnboardingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_register_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Casts the host to TopUpKtpCallbacks, so any other host fails here with a
        // ClassCastException on tap.
        view.findViewById<View>(R.id.btn_ktp_start).setOnClickListener { (requireActivity() as TopUpKtpCallbacks).onRegisterKtp() }
    }

    companion object {
        fun newInstance() = RegisterOnboardingFragment()
    }
}

/** A photo of the ID card, taken with the camera into the app's pictures. */
class RegisterKtpFragment : Fragment() {

    /**
     * The file the camera was told to write; null until the first tap, and checked again when the
     * result returns.
     */
    private var photo: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending path, because the fragment may be recreated while the camera app is
        // in front, and the result would otherwise find no file.
        photo = savedInstanceState?.getString(KEY_PHOTO)?.let { File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when a capture was started; a null photo leaves the key out, so onCreate
        // restores null.
        photo?.let { outState.putString(KEY_PHOTO, it.path) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_register_ktp, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_ktp_photo).setOnClickListener {
            val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
            // Each tap makes a new name from the current time in milliseconds, such as
            // ktp_1700000000000.jpg, and records it before launching, so a retake gets its own
            // file.
            val file = File(dir, "ktp_${System.currentTimeMillis()}.jpg").also { photo = it }
            // The authority is the package name plus .fileprovider and must match a FileProvider
            // declared for the app, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PHOTO) return
        // Accepts only RESULT_OK with a file that has bytes; File.length() is 0 for a missing
        // file, so a cancelled capture or a camera that wrote nothing both end in the toast.
        val file = photo?.takeIf { resultCode == Activity.RESULT_OK && it.length() > 0 }
            ?: return Toast.makeText(requireContext(), R.string.message_ktp_photo_missing, Toast.LENGTH_SHORT).show()
        (requireActivity() as TopUpKtpCallbacks).run {
            // The path is set before onKtpCaptured, so the host can read it when it moves on.
            setKtpPath(file.path)
            onKtpCaptured()
        }
    }

    companion object {
        private const val REQUEST_PHOTO = 10021
        private const val KEY_PHOTO = "ktp_photo_path"

        fun newInstance() = RegisterKtpFragment()
    }
}

/** The address of the ID card's holder. */
class RegisterAddressFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_register_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val field = view.findViewById<EditText>(R.id.et_ktp_address)
        // The field starts with whatever address the host already holds.
        field.setText((requireActivity() as TopUpKtpCallbacks).getAddress())
        view.findViewById<View>(R.id.btn_ktp_address).setOnClickListener {
            val address = field.text.toString().trim()
            // The input is trimmed first, so text of only spaces counts as empty and shows the
            // error without calling the host.
            if (address.isEmpty()) field.error = getString(R.string.message_ktp_address_empty)
            else (requireActivity() as TopUpKtpCallbacks).onAddressSelected(address)
        }
    }

    companion object {
        fun newInstance() = RegisterAddressFragment()
    }
}
