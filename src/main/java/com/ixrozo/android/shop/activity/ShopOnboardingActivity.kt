/*
 * Shows a three-page looping onboarding carousel whose start button opens the address form for a
 * result. When that form returns RESULT_OK, the activity submits onboarding through ShopViewModel,
 * with a LoadingDialog showing progress. On success, the IS_OOS extra decides the next step. If it
 * is true, the activity returns RESULT_OK to its caller and finishes. Otherwise it opens
 * ShopMainActivity in a new task that clears the old one.
 */
package com.ixrozo.android.shop.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import common.core.ui.pager.transformer.ZoomPageTransformer as PagerTransformer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.model.OnboardingPage
import kotlinx.android.synthetic.main.fragment_shop_onboarding.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopOnboardingActivity : AppCompatActivity() {

    companion object {
        /**
         * isOOS is stored under "IS_OOS", which checkOnboardingStatus reads after a successful
         * submission to choose between returning a result and opening the shop.
         */
        fun createIntent(context: Context, isOOS: Boolean): Intent {
            return Intent(context, ShopOnboardingActivity::class.java).apply {
                putExtra("IS_OOS", isOOS)
            }
        }
    }

    private val viewModel by viewModel<ShopViewModel>()

    /**
     * The dialog is built on first use, which happens only when the submission reports a loading
     * state.
     */
    private val presenter by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This layout supplies ultraViewPagerShopOnboarding and
        // textViewShopOnboardingStartShopping through synthetic properties, so it must be set
        // before either is touched.
        setContentView(R.layout.fragment_shop_onboarding)

        // Pages are shown in list order, each built from three drawable resources and two strings;
        // note that the first page uses illustration 3 and the third uses illustration 1.
        val pagerAdapter = PageAdapter(listOf(
            OnboardingPage(
                R.drawable.shop_onboard_bg_top_1,
                R.drawable.shop_onboard_ill_3,
                R.drawable.shop_onboard_bg_bot_1,
                "Selamat datang di Belanjaku!",
                "Solusi untuk segala kebutuhan\nstok toko Anda."
            ),
            OnboardingPage(
                R.drawable.shop_onboard_bg_top_2,
                R.drawable.shop_onboard_ill_2,
                R.drawable.shop_onboard_bg_bot_2,
                "Belanja mudah dan murah",
                "Jaminan belanja mudah\ndengan harga murah."
            ),
            OnboardingPage(
                R.drawable.shop_onboard_bg_top_3,
                R.drawable.shop_onboard_ill_1,
                R.drawable.shop_onboard_bg_bot_3,
                "Mulai belanja sekarang!",
                "Isi alamat penerima untuk menemukan\nbarang dan pengiriman lebih cepat."
            )
        ))

        // The ?. skips all pager setup when the synthetic view resolves to null.
        ultraViewPagerShopOnboarding?.apply {
            setAdapter(pagerAdapter)

            // The indicator stroke width is given as 5 dp and converted to pixels with the display
            // metrics; for example, at a density of 2.0 it becomes 10 px.
            this.initIndicator()
                .setFillColor(ContextCompat.getColor(context, R.color.blue))
                .setNormalColor(ContextCompat.getColor(context, R.color.transparent))
                .setStrokeColor(ContextCompat.getColor(context, R.color.blue))
                .setShape(2)
                .setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, this.resources.displayMetrics).toInt())
                .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
                .setRadius(30)
                .build()

            setPageTransformer(false, PagerTransformer())

            // With the infinite loop on, paging continues past the third page back to the first.
            setInfiniteLoop(true)
            setSwipeScrollFactor(2.0)
            setAutoScrollFactor(5.0)

            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {}
                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
                override fun onPageSelected(p0: Int) {}
            })
        }

        textViewShopOnboardingStartShopping.setOnClickListener {
            // 10004 is the request code that onActivityResult checks, so the two values must
            // match.
            startActivityForResult(ShopAddressFormActivity.createIntent(this), 10004)
        }
    }

    /**
     * This runs only from onActivityResult, after the address form has returned RESULT_OK.
     */
    private fun checkOnboardingStatus() = viewModel.submitOnboarding(note = "").observe(this) {
        when (it) {
            is Resource.Loading -> presenter.showLoading(it.isLoading)
            is Resource.Success -> {
                // With IS_OOS true, the activity returns RESULT_OK and closes. Otherwise
                // ShopMainActivity opens on tab 0, and the task flags remove this activity and
                // everything beneath it.
                if (intent.getBooleanExtra("IS_OOS", false)) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    startActivity(ShopMainActivity.createIntent(this).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                }
            }
            is Resource.Failure -> handleError(it.error)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored, so onboarding is never submitted
        // unless the address form succeeds.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            checkOnboardingStatus()
        }
    }
}
