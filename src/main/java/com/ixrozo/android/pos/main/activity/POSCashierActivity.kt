/*
 * Shows the cashier screen, with two tabs for choosing items and entering them by hand, above a
 * cart bar that shows the running total and an item-count badge. The cart summary LiveData is
 * observed from onCreate, and onResume asks the view model to refresh it, so changes made on other
 * screens appear on return. The cart buttons open the cart screen, and the item label is handed to
 * the RechargeViewModel taken from Koin. Loading and failure states are ignored, so the bar keeps
 * its last values.
 */
package com.ixrozo.android.pos.main.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.pos.cart.fragment.POSCartActivity
import com.ixrozo.android.recharge.util.setupToolbar
import kotlinx.android.synthetic.main.activity_pos_cashier.*
import core.modules.common.ext.gone
import com.ixrozo.common.extension.setCurrencyText
import core.modules.common.ext.visible
import lib.core.main.pos.BluetoothViewModel
import lib.core.main.pos.feature.fragment.ChooseItemFragment
import lib.core.main.pos.feature.fragment.ManualInputFragment
import lib.core.main.pos.feature.model.CartSummary
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class POSCashierActivity : AppCompatActivity() {

    /**
     * Lazy so that getString runs only once setupViews needs the list; each fragment instance is
     * created once, and the list order sets the tab order.
     */
    private val tabFragments: List<Pair<String, Fragment>> by lazy {
        listOf(
            Pair(getString(R.string.label_choose_item), ChooseItemFragment.newInstance()),
            Pair(getString(R.string.label_manual_input), ManualInputFragment.newInstance())
        )
    }

    private val viewModel: BluetoothViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(clazz = BluetoothViewModel::class)
    }

    /**
     * Resolved from the Koin container directly, not through getViewModel like the other view
     * model.
     */
    private val cartStore: RechargeViewModel by lazy {
        getKoin().get(RechargeViewModel::class, null, null)
    }

    private fun setupViews() {
        // The TabLayout takes its tab labels from the adapter's getPageTitle once the adapter is
        // attached on the next line.
        tabLayout?.setupWithViewPager(viewPager)
        viewPager?.adapter = TabPagerAdapter(tabFragments, supportFragmentManager)

        btnSeeCart?.setOnClickListener {
            startActivity(POSCartActivity.createIntent(this))
        }
        imageViewCart?.setOnClickListener {
            startActivity(POSCartActivity.createIntent(this))
        }
        setupToolbar()
        tvItem?.setOnClickListener {
            cartStore.open(this)
        }
    }

    private fun observeCartSummary() {
        viewModel.getCartSummary().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                }
                is Resource.Success -> updateCartSummary(it.data)
                is Resource.Failure -> {
                }
            }
        })
    }

    private fun updateCartSummary(cartSummary: CartSummary) {
        updateCartTotal(cartSummary.total)
        updateCartBadge(cartSummary.count)
    }

    /**
     * Examples: a count of 0 or below hides the badge, 5 shows "5", and 12 shows "9+". The bounce
     * animation replays on every update with a positive count.
     */
    private fun updateCartBadge(count: Int) {
        if (count > 0) {
            cartBadge?.visible()
            if (count > 9) {
                cartBadge?.text = "9+"
            } else {
                cartBadge?.text = count.toString()
            }
            val anim = AnimationUtils.loadAnimation(this, R.anim.scale_bounche)
            cartBadge?.startAnimation(anim)
        } else {
            cartBadge?.gone()
        }
    }

    /**
     * The total animates on every success emission, even when the value has not changed.
     */
    private fun updateCartTotal(total: Double) {
        tvTotal?.setCurrencyText(total)
        val anim = AnimationUtils.loadAnimation(this, R.anim.scale_bounche)
        tvTotal?.startAnimation(anim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_cashier)

        setupViews()
        observeCartSummary()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests a fresh summary, which reaches the observer registered in onCreate.
        viewModel.refreshCartSummary()
    }

    /**
     * Positions index straight into the prebuilt list, so the count, the pages and the titles stay
     * aligned, and the same fragment instance is returned for a position each time.
     */
    private class TabPagerAdapter(fragmentList: List<Pair<String, Fragment>>, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        private val items = fragmentList
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(i: Int): Fragment {
            return items[i].second
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return items[position].first
        }
    }
}
