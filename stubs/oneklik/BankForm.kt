/*
 * Stand-in for the bank's one-click debit SDK (lionpay.sdk.android.core and lib.oneklik.sdk.view,
 * two versions of it), which no registry serves; not part of the app. The real SDK shows the bank's
 * own pages; this plays them as one field and a button whose answer comes from the bank's side of
 * the server stand-in (stubs/server/CardsRoutes.kt), found at the app's api_base_url setting.
 */
package lib.oneklik.sdk.view

import android.app.Activity
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** One page of the bank: a title, a number field and a button that posts it to [path]. */
open class BankForm(private val activity: Activity) : LinearLayout(activity) {

    private val title = TextView(activity)
    private val field = EditText(activity).apply { inputType = InputType.TYPE_CLASS_NUMBER }
    private val button = Button(activity)

    init {
        orientation = VERTICAL
        setPadding(48, 48, 48, 48)
        addView(title)
        addView(field)
        addView(button)
        visibility = GONE
    }

    private fun id(name: String) = resources.getIdentifier(name, "id", activity.packageName)

    /** Shows the page; the field's text goes to [path] with [fields] under [name]. */
    protected fun open(heading: String, fieldId: String, name: String, action: String, path: String, fields: Map<String, String?>,
                       onAnswer: (ok: Boolean, answer: Map<String, String>) -> Unit) {
        title.text = heading
        field.id = id(fieldId)
        button.id = id("btn_sdk_submit")
        button.text = action
        button.setOnClickListener {
            button.isEnabled = false
            val form = FormBody.Builder().apply { (fields + (name to field.text.toString())).forEach { (k, v) -> if (v != null) add(k, v) } }.build()
            val base = activity.getString(resources.getIdentifier("api_base_url", "string", activity.packageName))
            Thread {
                val answer = runCatching {
                    OkHttpClient().newCall(Request.Builder().url(base + path).post(form).build()).execute().use { response ->
                        val body = JsonParser.parseString(response.body!!.string()).asJsonObject
                        response.isSuccessful to body.entrySet().associate { it.key to (if (it.value.isJsonPrimitive) it.value.asString else it.value.toString()) }
                    }
                }.getOrElse { false to mapOf("message" to (it.message ?: "")) }
                post {
                    button.isEnabled = true
                    onAnswer(answer.first, answer.second)
                }
            }.start()
        }
        visibility = VISIBLE
    }
}
