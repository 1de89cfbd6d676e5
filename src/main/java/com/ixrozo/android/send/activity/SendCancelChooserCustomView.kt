/*
 * Shows one selectable cancellation reason as a card holding a radio button and a title. The
 * activity state of the card drives the radio button's checked state without firing the caller's
 * callback. Taps on the radio button itself do call it.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ixrozo.android.R

class SendCancelChooserCustomView @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : CardView(ctx, attrs, defStyleAttr) {

    private val radioButton: RadioButton
    private val titleView: TextView
    private var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        LayoutInflater.from(ctx).inflate(R.layout.custom_view_send_cancel_chooser, this, true)
        radioButton = findViewById(R.id.rb_provider)
        titleView = findViewById(R.id.tv_provider)
    }

    /**
     * The listener is detached while the checked state is set in code, so activating or
     * deactivating the card from code never triggers the callback. It is then put back.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        radioButton.setOnCheckedChangeListener(null)
        radioButton.isChecked = activated
        radioButton.setOnCheckedChangeListener(checkedListener)
    }

    /**
     * A later call replaces the earlier listener. setActivated reattaches whichever listener was
     * stored last.
     */
    fun setListener(funct: () -> Unit) {
        checkedListener = CheckedListener(funct)
        radioButton.setOnCheckedChangeListener(checkedListener)
    }

    fun setName(name: String) {
        titleView.text = name
    }

    private class CheckedListener(private val listener: () -> Unit) : CompoundButton.OnCheckedChangeListener {
        /**
         * It runs on both checking and unchecking, because isChecked is ignored.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            listener()
        }
    }
}
