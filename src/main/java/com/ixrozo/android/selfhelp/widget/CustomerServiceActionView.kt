package com.ixrozo.android.selfhelp.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixrozo.android.selfhelp.activity.SelfhelpMainActivity

/**
 * The toolbar's customer-service action (menu_toolbar_home's action_costumer_service): opens the
 * help center, unless the screen gives it a click listener of its own.
 */
class CustomerServiceActionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        setOnClickListener { context.startActivity(SelfhelpMainActivity.createIntent(context)) }
    }
}
