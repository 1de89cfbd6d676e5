/*
 * Shows a read-only summary of the registration gathered in the earlier steps: the customer name,
 * the expiry date and both uploaded photos, all read from the params object passed in the "BUNDLE"
 * extra. The back button starts BSARegisterFormActivity with that same object, so its values carry
 * over.
 */
package com.ixrozo.android.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import shared.core.app.product.model.BSARegisterAmountParams
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.ImageLoader
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.recharge.util.ToolbarHelper
import org.joda.time.DateTime

class BSARegisterFormPhotoConfirmActivity : AppCompatActivity() {

    private val bundle by lazy {
        // Throws on first access if the extra is missing; createIntent below always sets it.
        intent.getParcelableExtra<BSARegisterAmountParams>("BUNDLE")!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bsa_register_form_photo_confirm)

        ToolbarHelper.setupToolbar(this)

        findViewById<TextView>(R.id.feNasabah)?.text = bundle.name

        // An empty expiry date shows "Seumur Hidup" instead of a date; a non-empty one is parsed
        // by Joda DateTime, and only the first part of the formatted pair is shown.
        if (bundle.expiryDate.isNotEmpty()) {
            findViewById<TextView>(R.id.dob)?.text =
                ActivityUtils.formatDate(DateTime(bundle.expiryDate), this).first
        } else {
            findViewById<TextView>(R.id.dob)?.text = "Seumur Hidup"
        }

        findViewById<ImageView>(R.id.ivProfile)?.run {
            // Both paths were stored on the bundle by the photo step, after each upload succeeded.
            ImageLoader.load(this, bundle.profilePhoto)
        }

        findViewById<ImageView>(R.id.ivIdcard)?.run {
            ImageLoader.load(this, bundle.idCardPhoto)
        }

        findViewById<Button>(R.id.back)?.run {
            setOnClickListener {
                // Starts a new activity instead of finishing this one, so the earlier screens stay
                // on the back stack.
                startActivity(BSARegisterFormActivity.createIntent(this@BSARegisterFormPhotoConfirmActivity, bundle))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item?.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        fun createIntent(context: Context, bundle: BSARegisterAmountParams): Intent {
            val intent = Intent(context, BSARegisterFormPhotoConfirmActivity::class.java)
            intent.putExtra("BUNDLE", bundle)

            return intent
        }
    }
}
