/*
 * Builds the product menu that HomeFragment attaches to its tab. A fixed list of Product entries,
 * each a label and a function from Context to its flow's Intent, is inflated into rows. A banner
 * view model loads the "home" banners into a text view above them. A last "send" row asks
 * SendViewModel for access before it opens that onboarding. attach returns the menu view so the
 * caller can show or hide it per inner tab.
 */
package n.j.b.o.e.a.a

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.coupon.activity.CouponBundleActivity
import com.ixrozo.android.paylater.repayment.activity.PayLaterRepaymentActivity
import com.ixrozo.android.paylater.withdrawal.activity.PayLaterWithdrawalActivity
import com.ixrozo.android.product.activity.ProductOperatorPhoneActivity
import com.ixrozo.android.product.activity.ProductOperatorsActivity
import com.ixrozo.android.product.activity.WarungOnlineActivity
import com.ixrozo.android.recharge.banktransfer.presentation.activity.BankTransferActivity
import com.ixrozo.android.recharge.bpjs.activity.RechargeBPJSActivity
import com.ixrozo.android.recharge.data.activity.RechargeDataActivity
import com.ixrozo.android.recharge.electricity.activity.RechargeElectricityPostpaidActivity
import com.ixrozo.android.recharge.electricity.activity.RechargeElectricityPrepaidActivity
import com.ixrozo.android.recharge.emoney.activity.RechargeEmoneyActivity
import com.ixrozo.android.recharge.emoneychip.activity.RechargeEmoneyChipOperatorsActivity
import com.ixrozo.android.recharge.gas.activity.RechargeGasActivity
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePostpaidActivity
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePrepaidActivity
import com.ixrozo.android.recharge.multifinance.activity.RechargeMultifinanceActivity
import com.ixrozo.android.recharge.pbb.activity.RechargePBBActivity
import com.ixrozo.android.recharge.pdam.activity.RechargePDAMActivity
import com.ixrozo.android.recharge.samolnas.activity.RechargeSamolnasActivity
import com.ixrozo.android.recharge.telephone.activity.RechargeTelephoneActivity
import com.ixrozo.android.recharge.tv.activity.RechargeTVActivity
import com.ixrozo.android.send.SendViewModel
import com.ixrozo.android.send.activity.SendOnboardingActivity
import com.ixrozo.data.banner.net.BannerApi
import org.koin.androidx.viewmodel.ext.android.getViewModel
import shared.data.entity.banner.model.BannerResponse

/**
 * The home tab's products: the banners, then one entry for each bill and top-up flow, which opens
 * that flow for its product type.
 */
object HomeProductMenu {

    /**
     * open is called only at tap time, with the fragment's context at that moment.
     */
    private class Product(@StringRes val label: Int, val open: (Context) -> Intent)

    /**
     * The list order is the row order, and the send row always comes after all of these. Most
     * flows get their product type and null. The PBB flow gets "postpaid", "pbb" and "PBB", and
     * the coupon flow gets no type at all.
     */
    private val products = listOf(
        Product(R.string.title_recharge_mobile) { RechargeMobilePrepaidActivity.createIntent(it, "mobile", null) },
        Product(R.string.title_recharge_data) { RechargeDataActivity.createIntent(it, "data", null) },
        Product(R.string.title_recharge_electricity) { RechargeElectricityPrepaidActivity.createIntent(it, "electricity", null) },
        Product(R.string.title_recharge_emoney) { RechargeEmoneyActivity.newIntent(it, "emoney", null) },
        Product(R.string.title_recharge_emoney_chip) { RechargeEmoneyChipOperatorsActivity.createIntent(it, "emoney_chip", null) },
        Product(R.string.label_mobile_postpaid) { RechargeMobilePostpaidActivity.createIntent(it, "mobile_postpaid", null) },
        Product(R.string.title_elect_postpaid) { RechargeElectricityPostpaidActivity.createIntent(it, "electricity_postpaid", null) },
        Product(R.string.title_recharge_bpjs) { RechargeBPJSActivity.createIntent(it, "bpjs", null) },
        Product(R.string.label_pgn) { RechargeGasActivity.createIntent(it, "gas", null) },
        Product(R.string.title_recharge_pdam) { RechargePDAMActivity.createIntent(it, "pdam", null) },
        Product(R.string.title_recharge_pbb) { RechargePBBActivity.createIntent(it, "postpaid", "pbb", "PBB") },
        Product(R.string.title_recharge_tv) { RechargeTVActivity.createIntent(it, "tv", null) },
        Product(R.string.title_recharge_telephone) { RechargeTelephoneActivity.createIntent(it, "telephone", null) },
        Product(R.string.title_recharge_multifinance) { RechargeMultifinanceActivity.createIntent(it, "multifinance", null) },
        Product(R.string.title_recharge_samolnas) { RechargeSamolnasActivity.newIntent(it, "samolnas", null) },
        Product(R.string.title_bank_transfer) { BankTransferActivity.createIntent(it, "bank_transfer", null) },
        Product(R.string.label_title_coupon) { CouponBundleActivity.createIntent(it) },
        Product(R.string.title_paylater_withdrawal) { PayLaterWithdrawalActivity.newIntent(it, "paylater_withdrawal") },
        Product(R.string.title_paylater_repayment) { PayLaterRepaymentActivity.createIntent(it, "paylater_repayment") },
        Product(R.string.title_bsa_register) { operators(it, ProductOperatorsActivity::class.java, "financial", "bsa_register") },
        Product(R.string.title_bsa_deposit) { operators(it, ProductOperatorsActivity::class.java, "financial", "bsa_deposit") },
        Product(R.string.title_operator_phone) { operators(it, ProductOperatorPhoneActivity::class.java, "prepaid", "mobile") },
        Product(R.string.title_warung_online) { WarungOnlineActivity.createIntent(it, "financial", "warung_online") },
    )

    /** The operator pickers take their product type by extras alone. */
    private fun operators(context: Context, picker: Class<*>, categoryCode: String, typeCode: String) =
        Intent(context, picker).putExtra("CATEGORY_CODE", categoryCode).putExtra("TYPE_CODE", typeCode)

    /**
     * Obtained through Koin's getViewModel on the fragment, so one instance serves the fragment
     * across its view recreations.
     */
    class BannerViewModel(private val bannerApi: BannerApi) : BaseViewModel() {
        // The lazy value starts the request only on the first read of banners. The same LiveData
        // is handed out again while this view model lives, so a later attach observes the result
        // already loaded instead of fetching again.
        val banners: LiveData<Resource<BannerResponse>> by lazy {
            // A null body throws inside map and arrives as an error; the banner text below changes
            // only on Success.
            compositeDisposable + bannerApi.getBanner("home").map { it.body()!! }.compose(IoThreadScheduler())
        }
    }

    /** Adds the menu to [root], the tab's layout; the menu view. */
    fun attach(fragment: Fragment, root: ViewGroup): View {
        // Inflated with root's layout params but not attached; it is added to root only at the
        // end, once filled.
        val menu = LayoutInflater.from(root.context).inflate(R.layout.layout_home_product_menu, root, false)
        // The product rows and the send row all go into this one LinearLayout.
        val list = menu.findViewById<LinearLayout>(R.id.ll_home_products)
        // One row per Product, added in list order.
        products.forEach { product ->
            LayoutInflater.from(root.context).inflate(R.layout.item_recharge_row, list, false).apply {
                findViewById<TextView>(R.id.tv_row_title).setText(product.label)
                // requireContext is read at tap time, so the fragment must still be attached when
                // the row is tapped.
                setOnClickListener { fragment.startActivity(product.open(fragment.requireContext())) }
                list.addView(this)
            }
        }
        // Observed with viewLifecycleOwner, so attach must run no earlier than onViewCreated;
        // HomeFragment calls it there, before its own super call.
        fragment.getViewModel<BannerViewModel>().banners.observe(fragment.viewLifecycleOwner, Observer {
            if (it is Resource.Success) menu.findViewById<TextView>(R.id.tv_home_banners).apply {
                // One banner title per line: banners titled "A" and "B" give "A\nB".
                text = it.data.banners.joinToString("\n") { banner -> banner.title }
                // An empty banner list gives empty text and hides the view. Loading and failure
                // leave the view as it was.
                visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            }
        })
        // sending parcels: its onboarding, which lets the agent on when the service allows it
        LayoutInflater.from(root.context).inflate(R.layout.item_recharge_row, list, false).apply {
            // The send row reuses the product row layout, so it looks like the others.
            findViewById<TextView>(R.id.tv_row_title).setText(R.string.title_send)
            // Unlike the product rows, this one checks access first and opens nothing until a
            // result arrives.
            setOnClickListener {
                // Each tap calls auth() again and observes what it returns. On Success, onboarding
                // opens with isAllowed; on Failure, the error goes to handleError.
                fragment.getViewModel<SendViewModel>().auth().observe(fragment.viewLifecycleOwner, Observer {
                    if (it is Resource.Success) fragment.startActivity(SendOnboardingActivity.createIntent(fragment.requireContext(), it.data.isAllowed))
                    if (it is Resource.Failure) fragment.requireActivity().handleError(it.error)
                })
            }
            // Added after the loop, so the send row is always the last row of the list.
            list.addView(this)
        }
        // Appended to root's current children; HomeFragment attaches before adding its own menu
        // rows, so the product menu sits above them.
        root.addView(menu)
        // The caller keeps this view to toggle its visibility.
        return menu
    }
}
