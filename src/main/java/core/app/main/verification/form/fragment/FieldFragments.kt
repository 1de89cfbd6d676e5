/*
 * Fragments that each ask for one verification-form field, found in VerificationFormRepository by
 * the id in their arguments. FieldFragment inflates the given layout and fills in the label,
 * description and stored refusal. On save it calls the subclass's answer(), and a non-null answer
 * is stored in the repository. Then either the FormFieldActivity's view model moves to its next
 * page or the activity finishes with RESULT_OK. Subclasses cover typed text, an address in parts,
 * a camera photo, a liveness selfie and a server-listed dropdown, each built through a companion
 * create that puts the arguments it reads.
 */
package core.app.main.verification.form.fragment

import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.module.main.verification.VerificationFormRepository
import com.google.gson.JsonObject
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.form.api.FormApi
import io.reactivex.rxjava3.disposables.CompositeDisposable
import com.ixrozo.android.form.field.activity.FormFieldActivity
import com.ixrozo.android.main.LivenessTestActivity
import core.app.main.verification.form.model.AreaItem
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.koin.android.ext.android.inject

/**
 * Asks for one field of the verification form (its id in the arguments), shows its label,
 * description and the server's last refusal, and keeps the answer given; then the screen closes
 * (a paged form shows its next page instead, till its last).
 */
abstract class FieldFragment(private val layout: Int) : Fragment() {

    private val repository: VerificationFormRepository by inject()

    /**
     * Resolved once, on first use. It is null when the repository has no field with this id, and
     * then onViewCreated fills nothing and the save button gets no listener.
     */
    protected val item: AreaItem? by lazy {
        repository.field(requireArguments().getInt(FIELD_ID))?.let {
            // Pairs the definition with the stored answer and refusal, both keyed by the field's
            // own id.
            AreaItem.of(it, repository.answers[it.id], repository.errors[it.id])
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val item = item ?: return
        view.findViewById<TextView>(R.id.tv_field_label).text = item.label
        view.findViewById<TextView>(R.id.tv_field_description).text = item.description
        // Shows the server's last refusal; a null or empty one hides the error line.
        showError(item.error)
        view.findViewById<Button>(R.id.btn_field_save).setOnClickListener { save() }
    }

    /** The answer, or null (with the reason shown) when there is none to keep. */
    abstract fun answer(): String?

    private fun save() {
        // A null answer means the subclass has already shown why, so nothing is stored.
        val value = answer() ?: return
        // item!! holds here because the save listener is only set after item proved non-null.
        repository.answer(item!!.id, value)
        // a paged form goes on to its next page, if any
        if ((activity as? FormFieldActivity)?.viewModel?.next() != true) requireActivity().run {
            // Reached when next() is not true or the host is not a FormFieldActivity; the host
            // then closes with RESULT_OK.
            setResult(android.app.Activity.RESULT_OK)
            finish()
        }
    }

    protected fun showError(message: String?) {
        // view is null before onCreateView and after onDestroyView, and then this does nothing.
        view?.findViewById<TextView>(R.id.tv_field_error)?.apply {
            text = message
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /**
         * Argument key for the field id; every create below sets it.
         */
        const val FIELD_ID = "FIELD_ID"
    }
}

/** A typed answer: a NIK (digits) or a text. */
class TextFieldFragment : FieldFragment(R.layout.fragment_field_text) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.et_field_answer).apply {
            // NUMERIC switches the input to digits. Otherwise the layout's own input type stays.
            if (requireArguments().getBoolean(NUMERIC)) inputType = InputType.TYPE_CLASS_NUMBER
            setText(item?.answer)
        }
    }

    /**
     * Returns the trimmed text. An empty text is accepted as "" only when isRequired is false;
     * otherwise it gives null and shows the empty-field error. A missing view gives null with no
     * error shown.
     */
    override fun answer(): String? =
        view?.findViewById<EditText>(R.id.et_field_answer)?.text?.toString()?.trim()
            ?.ifEmpty { if (item?.isRequired == false) "" else null.also { showError(getString(R.string.error_field_empty)) } }

    companion object {
        private const val NUMERIC = "NUMERIC"

        fun create(id: Int, numeric: Boolean) = TextFieldFragment().apply { arguments = bundleOf(FIELD_ID to id, NUMERIC to numeric) }
    }
}

/** An address in its parts, each typed; the map part is the store's coordinates, "lat,lng". */
class AddressFieldFragment : FieldFragment(R.layout.fragment_field_address) {

    /**
     * The keys are the JSON property names of both the answer and the definition's parts. mapOf
     * keeps this order, so answer() writes the parts in it.
     */
    private val inputs = mapOf(
        "province" to R.id.et_address_province, "city" to R.id.et_address_city, "district" to R.id.et_address_district,
        "village" to R.id.et_address_village, "postalCode" to R.id.et_address_postal_code,
        "address" to R.id.et_address_street, "map" to R.id.et_address_map
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val address = item as? AreaItem.Address ?: return
        // A stored answer is the JSON object that answer() writes; an empty one leaves every input
        // blank.
        val given = address.answer.takeIf { it.isNotEmpty() }?.let { com.google.gson.JsonParser.parseString(it).asJsonObject }
        inputs.forEach { (part, id) ->
            view.findViewById<EditText>(id).apply {
                // The hint comes from parts.<part>.label, for example parts.city.label, when the
                // definition has it.
                hint = address.definition.parts?.getAsJsonObject(part)?.get("label")?.asString
                setText(given?.get(part)?.asString)
            }
        }
    }

    override fun answer(): String? {
        val values = inputs.mapValues { view!!.findViewById<EditText>(it.value).text.toString().trim() }
        // Unlike TextFieldFragment, every part is required here.
        if (values.values.any { it.isEmpty() }) {
            showError(getString(R.string.error_field_empty))
            return null
        }
        // The map part must be exactly two comma-separated numbers. "-6.2, 106.8" passes, while
        // "-6.2" or "a,b" shows the map error.
        val map = values.getValue("map").split(",").map { it.trim().toDoubleOrNull() }
        if (map.size != 2 || map.any { it == null }) {
            showError(getString(R.string.error_address_map))
            return null
        }
        // Every part, the map one included, is stored as a trimmed string, not as a number.
        return JsonObject().apply { values.forEach { (part, value) -> addProperty(part, value) } }.toString()
    }

    companion object {
        fun create(id: Int) = AddressFieldFragment().apply { arguments = bundleOf(FIELD_ID to id) }
    }
}

/** A photo taken with the back camera, kept as a JPEG in Base64. */
open class PhotoFieldFragment : FieldFragment(R.layout.fragment_field_photo) {

    /**
     * The photo in Base64; null until one is taken or restored from the stored answer.
     */
    private var photo: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty stored answer counts as no photo.
        photo = item?.answer?.ifEmpty { null }
        showPhoto()
        view.findViewById<Button>(R.id.btn_field_photo).setOnClickListener { takePhoto() }
    }

    open fun takePhoto() {
        // Camera.open() returns null when there is no back camera and throws when the camera
        // cannot be opened. Both cases show the camera error.
        val camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        } ?: return showError(getString(R.string.error_camera))
        // The preview must be running on the layout's SurfaceView before takePicture is called.
        camera.setPreviewDisplay(view!!.findViewById<SurfaceView>(R.id.sv_field_camera).holder)
        camera.startPreview()
        // Only the JPEG callback is given. The camera is released before the bytes are checked.
        camera.takePicture(null, null) { data, _ ->
            camera.release()
            // Bytes that BitmapFactory cannot decode are refused, so showPhoto gets a decodable
            // image.
            if (data == null || BitmapFactory.decodeByteArray(data, 0, data.size) == null) {
                showError(getString(R.string.error_camera))
            } else {
                keep(data)
            }
        }
    }

    /**
     * Shared by the camera and liveness paths; it clears any earlier error.
     */
    protected fun keep(jpeg: ByteArray) {
        photo = Base64.encodeToString(jpeg, Base64.NO_WRAP)
        showError(null)
        showPhoto()
    }

    private fun showPhoto() {
        // NO_WRAP is used both ways, so the stored string has no line breaks.
        val bytes = photo?.let { Base64.decode(it, Base64.NO_WRAP) } ?: return
        view?.findViewById<ImageView>(R.id.iv_field_photo)?.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    override fun answer(): String? = photo ?: null.also { showError(getString(R.string.error_photo_empty)) }

    companion object {
        fun create(id: Int) = PhotoFieldFragment().apply { arguments = bundleOf(FIELD_ID to id) }
    }
}

/**
 * A photo of the face, taken by the liveness check (which asks for head turns): its straight-look
 * frame is kept; a check that times out or is left keeps nothing.
 */
class SelfieFieldFragment : PhotoFieldFragment(), MethodChannel.Result {

    private val liveness = LivenessTestActivity.LivenessTestContract()

    /**
     * The liveness check writes its frame to this cache file.
     */
    private val file by lazy { File(requireContext().cacheDir, "selfie.jpg") }

    override fun takePhoto() {
        // Removes the previous check's frame before a new check starts.
        file.delete()
        // This fragment is passed as the MethodChannel.Result, so the outcome arrives through
        // success().
        startActivityForResult(liveness.createIntent(requireContext(), LivenessTestActivity.LivenessTestInput(file.path, null, null, this)), LIVENESS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code is handed to the contract's parseResult.
        if (requestCode == LIVENESS) liveness.parseResult(resultCode, data)
    }

    /**
     * SUCCESS keeps the file's bytes through keep(), like a camera shot. A timeout and any other
     * result each show their own error.
     */
    override fun success(result: Any?) = when (result) {
        LivenessTestActivity.LivenessTestContract.SUCCESS -> keep(file.readBytes())
        LivenessTestActivity.LivenessTestContract.ERROR_TIMEOUT -> showError(getString(R.string.error_liveness_timeout))
        else -> showError(getString(R.string.error_liveness_cancel))
    }

    companion object {
        /**
         * The request code that onActivityResult matches.
         */
        private const val LIVENESS = 7002

        fun create(id: Int) = SelfieFieldFragment().apply { arguments = bundleOf(FIELD_ID to id) }
    }
}

/** One of the options that the server lists at the field's url; the answer is the option's name. */
class DropdownFieldFragment : FieldFragment(R.layout.fragment_field_dropdown) {

    private val formApi: FormApi by inject()
    /**
     * Cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dropdown = item as? AreaItem.Dropdown ?: return
        // Fetches the field's url (empty when missing) with no query; each option's name becomes a
        // radio button. A failed call, including a null body, shows the general error.
        disposables.add(formApi.getFieldListSelection(dropdown.definition.url.orEmpty(), emptyMap())
            .map { it.body()!!.items }
            .compose(IoThreadScheduler())
            .subscribe({ options -> showOptions(options.map { it.name }, dropdown.answer) }, { showError(getString(R.string.error_general)) }))
    }

    private fun showOptions(names: List<String>, chosen: String) {
        val group = view?.findViewById<RadioGroup>(R.id.rg_field_options) ?: return
        names.forEach { name ->
            group.addView(RadioButton(requireContext()).apply {
                // Generated ids let checkedRadioButtonId find the chosen button.
                id = View.generateViewId()
                text = name
                // The stored answer is matched by name, so it shows as checked when the field is
                // reopened.
                isChecked = name == chosen
            })
        }
    }

    /**
     * Returns the checked button's text. With none checked, checkedRadioButtonId is -1,
     * findViewById gives null and the empty-field error shows.
     */
    override fun answer(): String? = view?.findViewById<RadioGroup>(R.id.rg_field_options)
        ?.let { it.findViewById<RadioButton>(it.checkedRadioButtonId)?.text?.toString() }
        ?: null.also { showError(getString(R.string.error_field_empty)) }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun create(id: Int) = DropdownFieldFragment().apply { arguments = bundleOf(FIELD_ID to id) }
    }
}
