/*
 * Shows one debt record and lets the user share it through a WhatsApp tab or an SMS tab. The
 * record arrives as a parcelable extra written by createIntent and read lazily by shareBundle.
 * onCreate fills the header views from the record and builds the two-page pager. It then keeps the
 * tab icons in step with the selected page and routes the share tap by the current page index.
 */
package com.ixrozo.android.pos.debt.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixrozo.common.extension.setCurrencyText
import app.core.helper.text.initial
import app.core.main.pos.debt.fragment.SmsShareFragmentProvider
import app.core.main.pos.debt.fragment.WhatsAppShareFragmentProvider
import app.feature.pos.debt.history.model.DebtHistoryData
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.share
import com.ixrozo.android.recharge.util.setupToolbar
import kotlin.math.absoluteValue

class POSDebtHistoryShareActivity : AppCompatActivity() {
    /**
     * Read lazily from the "BUNDLE" extra that createIntent stores, so the intent must come from
     * createIntent or carry the same key.
     */
    val shareBundle by lazy {
        intent.getParcelableExtra<DebtHistoryData>("BUNDLE")
    }

    /**
     * Read only when sharing from the first tab; while it is null, tapping share on that tab does
     * nothing.
     */
    var bitmap: Bitmap? = null

    private class ShareTabsAdapter(
        private val fragments: List<Pair<String, Fragment>>, fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {
        override fun getCount() = fragments.size
        override fun getItem(position: Int) = fragments[position].second
        override fun getPageTitle(position: Int) = fragments[position].first
    }

    /**
     * Tab order matters: the page listener and the share click treat index 0 as WhatsApp and index
     * 1 as SMS.
     */
    private object ShareTabs : () -> List<Pair<String, Fragment>> {
        override fun invoke(): List<Pair<String, Fragment>> = listOf(
            "WHATSAPP" to WhatsAppShareFragmentProvider.create(),
            "SMS" to SmsShareFragmentProvider.create()
        )
    }

    private val shareTabs by lazy(ShareTabs)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_history_share)

        setupToolbar()

        name()?.text = shareBundle.name
        initial()?.text = shareBundle.name.initial()
        phone()?.text = shareBundle.phone
        // The sign is shown by label and color, not by the digits. For example, an amount of -5000
        // displays 5000 in red under "Utang Pelanggan", a positive amount shows green and zero
        // shows black.
        amount()?.setCurrencyText(shareBundle.amount.absoluteValue)

        if (shareBundle.amount == 0.0) {
            type()?.text = "Lunas"
            amount()?.setTextColor(ContextCompat.getColor(this, R.color.black87))
        } else if (shareBundle.amount > 0) {
            type()?.text = "Utang Anda"
            amount()?.setTextColor(ContextCompat.getColor(this, R.color.green))
        } else {
            type()?.text = "Utang Pelanggan"
            amount()?.setTextColor(ContextCompat.getColor(this, R.color.red))
        }

        tabLayout()?.setupWithViewPager(viewPager())

        viewPager()?.adapter = ShareTabsAdapter(shareTabs, supportFragmentManager)

        // Icons are set after the adapter because assigning the adapter makes the linked TabLayout
        // rebuild its tabs, which would drop icons set earlier; the starting icons mark the first
        // tab as selected.
        tabLayout()?.getTabAt(0)?.setIcon(R.drawable.ic_whatsapp)
        tabLayout()?.getTabAt(1)?.setIcon(R.drawable.ic_user_email_gray)
        viewPager()?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Swaps the colored and gray icons so only the selected tab shows its colored one;
            // positions other than 0 and 1 are ignored.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        tabLayout()?.getTabAt(0)?.setIcon(R.drawable.ic_whatsapp)
                        tabLayout()?.getTabAt(1)?.setIcon(R.drawable.ic_user_email_gray)
                    }
                    1 -> {
                        tabLayout()?.getTabAt(0)?.setIcon(R.drawable.ic_whatsapp_gray)
                        tabLayout()?.getTabAt(1)?.setIcon(R.drawable.ic_user_email_color)
                    }
                }
            }
        })

        // Branches on the current page: page 0 passes the bitmap to the top-level share helper,
        // which is not the view accessor of the same name, and page 1 opens an SMS composer.
        share()?.setOnClickListener {
            val currentItem = viewPager()?.currentItem
            when (currentItem) {
                0 -> {
                    // WhatsApp
                    bitmap?.let { bitmap -> share(this, bitmap) }
                }
                1 -> {
                    // SMS
                    startActivity(
                        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${shareBundle.phone}")).apply {
                            // ACTION_SENDTO with an smsto: URI targets messaging apps for that
                            // number, and "sms_body" prefills the message text.
                            putExtra("sms_body", shareBundle.smsBody)
                        }
                    )
                }
            }
        }
    }

    /**
     * The toolbar's up button acts like back, as in the due-date screen.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun name(): TextView? = findViewById(R.id.tv_name)

    private fun initial(): TextView? = findViewById(R.id.tv_initial)

    private fun phone(): TextView? = findViewById(R.id.tv_phone)

    private fun amount(): TextView? = findViewById(R.id.tv_amount)

    private fun type(): TextView? = findViewById(R.id.tv_type)

    private fun tabLayout(): TabLayout? = findViewById(R.id.tab_layout)

    private fun viewPager(): ViewPager? = findViewById(R.id.view_pager)

    private fun share(): TextView? = findViewById(R.id.tv_share)

    companion object {
        // Pairs with shareBundle: the record is stored under the same "BUNDLE" key that the
        // activity reads.
        fun createIntent(context: Context, bundle: DebtHistoryData): Intent =
            Intent(context, POSDebtHistoryShareActivity::class.java).apply {
                putExtra("BUNDLE", bundle)
            }
    }
}
