/*
 * A card for choosing a loan provider: it inflates a layout holding a radio button, logo, name,
 * description and fee, and exposes setters that fill those child views. Selection is set from
 * outside through setActivated, which mirrors activation onto the radio button. While doing so it
 * detaches the stored listener and then reattaches it, so only changes made on the radio button
 * itself reach the callback. The checkedListener field is shared by setListener and setActivated.
 */
package com.ixrozo.android.loan.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.ixrozo.common.extension.setCurrencyText
import com.ixrozo.android.R

class LoanProviderChooserCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private val radioButton: RadioButton
    private val adminFee: TextView
    private val description: TextView
    private val providerImage: ImageView
    private val providerName: TextView
    /**
     * Kept so setActivated can put back the same listener after muting it; it is null until
     * setListener runs, so before that the button is left with no listener.
     */
    private var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        // attachToRoot is true, so the layout becomes this card's children, and the findViewById
        // calls below only work after this inflation.
        LayoutInflater.from(context)
            .inflate(R.layout.custom_view_loan_provider_chooser, this, true)
        radioButton = findViewById(R.id.rb_provider)
        providerImage = findViewById(R.id.iv_provider)
        providerName = findViewById(R.id.tv_provider)
        description = findViewById(R.id.tv_desc)
        adminFee = findViewById(R.id.tv_admin_fee)
    }

    /**
     * Lets a parent mark this card as selected without triggering the user callback.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // Update the check state without notifying the listener
        radioButton.setOnCheckedChangeListener(null)
        radioButton.isChecked = activated
        radioButton.setOnCheckedChangeListener(checkedListener)
    }

    fun setAdminFee(fee: Double) {
        adminFee.setCurrencyText(fee)
    }

    fun setDescription(description: String) {
        this.description.text = description
    }

    fun setListener(funct: () -> Unit) {
        // The wrapped action receives no checked state, so it runs on every toggle, whether the
        // button becomes checked or unchecked.
        checkedListener = CheckedChangeListener(funct)
        radioButton.setOnCheckedChangeListener(checkedListener)
    }

    fun setName(name: String) {
        providerName.text = name
    }

    fun setProviderImage(imageUrl: String) {
        // Glide loads the image asynchronously using this view's context and sets it on
        // providerImage when ready.
        Glide.with(context).load(imageUrl).into(providerImage)
    }

    private class CheckedChangeListener(private val action: () -> Unit) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            action()
        }
    }
}
