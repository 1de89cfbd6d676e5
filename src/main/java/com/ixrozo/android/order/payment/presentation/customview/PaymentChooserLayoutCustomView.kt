/*
 * Shows one payment method as a row. The row has a radio button, name, description, optional
 * top-up button, extra-info line and a progress indicator. Callers set each part through separate
 * setters. A selection callback from setListener is kept in checkListener so that setActivated can
 * change the checked state without triggering it. Availability greys the row and disables the
 * radio button.
 */
package com.ixrozo.android.order.payment.presentation.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.ixrozo.android.R

class PaymentChooserLayoutCustomView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Public so callers can reach the radio button directly. Its listener is managed by
     * setListener and setActivated.
     */
    val radioButton: RadioButton
    private val nameView: TextView
    private val descriptionView: TextView
    private val topUpButton: TextView
    private val extraInfoLayout: View
    private val extraInfoLabel: TextView
    private val progressBar: View
    /**
     * Stored so setActivated can reattach it after a silent state change. It is null until
     * setListener is called.
     */
    private var checkListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.payment_method_container, this, true)
        orientation = VERTICAL
        // These values are raw pixels, not dp, so the visual spacing varies with screen density.
        setPadding(8, 8, 8, 8)
        radioButton = findViewById(R.id.radio_button_payment_method)
        nameView = findViewById(R.id.text_view_payment_method_name)
        descriptionView = findViewById(R.id.text_view_description)
        topUpButton = findViewById(R.id.button_topup)
        extraInfoLayout = findViewById(R.id.layout_extra_info)
        extraInfoLabel = findViewById(R.id.label_extra_info_payment_method)
        progressBar = findViewById(R.id.progress_bar)
    }

    fun setTopUp(confirmTopUp: (() -> Unit)?, func: String?) {
        // The button is shown only when both the action and its label are non-null. If either is
        // null, the button is hidden.
        topUpButton.visibility = if (confirmTopUp != null && func != null) View.VISIBLE else View.GONE
        topUpButton.text = func
        // The click listener is set even while the button is hidden. A null action makes a click
        // do nothing.
        topUpButton.setOnClickListener { confirmTopUp?.invoke() }
    }

    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // The progress bar takes the description's place, so only one of the two is visible after
        // this call.
        descriptionView.visibility = if (loading) View.GONE else View.VISIBLE
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // Detaching the listener first keeps this programmatic check from reaching the callback.
        // Reattaching it afterwards lets later user taps report again.
        radioButton.setOnCheckedChangeListener(null)
        radioButton.isChecked = activated
        radioButton.setOnCheckedChangeListener(checkListener)
    }

    fun setAvailable(available: Boolean) {
        // Unavailable rows get a shaded background and a disabled radio button, so the user cannot
        // check them.
        setBackgroundColor(context.resources.getColor(if (available) R.color.white else R.color.black12))
        radioButton.isEnabled = available
    }

    fun setDescription(description: String) {
        // This also reveals the description while setLoading(true) is in effect, but it does not
        // hide the progress bar.
        descriptionView.visibility = View.VISIBLE
        descriptionView.text = description
    }

    fun setExtraInfo(info: String) {
        extraInfoLayout.visibility = View.VISIBLE
        extraInfoLabel.text = info
    }

    fun setListener(funct: () -> Unit) {
        // The callback ignores the new checked state, so it fires when the user checks the button
        // and when the button is unchecked.
        checkListener = CompoundButton.OnCheckedChangeListener { _, _ -> funct() }
        radioButton.setOnCheckedChangeListener(checkListener)
    }

    fun setName(name: String) {
        nameView.text = name
    }
}
