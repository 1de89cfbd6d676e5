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
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.recharge.banktransfer.presentation.activity.BankTransferActivity
import com.ixrozo.android.recharge.bpjs.activity.RechargeBPJSActivity
import com.ixrozo.android.recharge.data.activity.RechargeDataActivity
import com.ixrozo.android.recharge.electricity.activity.RechargeElectricityPostpaidActivity
import com.ixrozo.android.recharge.electricity.activity.RechargeElectricityPrepaidActivity
import com.ixrozo.android.recharge.emoney.activity.RechargeEmoneyActivity
import com.ixrozo.android.recharge.gas.activity.RechargeGasActivity
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePostpaidActivity
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePrepaidActivity
import com.ixrozo.android.recharge.multifinance.activity.RechargeMultifinanceActivity
import com.ixrozo.android.recharge.pbb.activity.RechargePBBActivity
import com.ixrozo.android.recharge.pdam.activity.RechargePDAMActivity
import com.ixrozo.android.recharge.samolnas.activity.RechargeSamolnasActivity
import com.ixrozo.android.recharge.telephone.activity.RechargeTelephoneActivity
import com.ixrozo.android.recharge.tv.activity.RechargeTVActivity
import com.ixrozo.data.banner.net.BannerApi
import org.koin.androidx.viewmodel.ext.android.getViewModel
import shared.data.entity.banner.model.BannerResponse

/**
 * The home tab's products: the banners, then one entry for each bill and top-up flow, which opens
 * that flow for its product type.
 */
object HomeProductMenu {

    private class Product(@StringRes val label: Int, val open: (Context) -> Intent)

    private val products = listOf(
        Product(R.string.title_recharge_mobile) { RechargeMobilePrepaidActivity.createIntent(it, "mobile", null) },
        Product(R.string.title_recharge_data) { RechargeDataActivity.createIntent(it, "data", null) },
        Product(R.string.title_recharge_electricity) { RechargeElectricityPrepaidActivity.createIntent(it, "electricity", null) },
        Product(R.string.title_recharge_emoney) { RechargeEmoneyActivity.newIntent(it, "emoney", null) },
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
    )

    class BannerViewModel(private val bannerApi: BannerApi) : BaseViewModel() {
        val banners: LiveData<Resource<BannerResponse>> by lazy {
            compositeDisposable + bannerApi.getBanner("home").map { it.body()!! }.compose(IoThreadScheduler())
        }
    }

    /** Adds the menu to [root], the tab's layout; the menu view. */
    fun attach(fragment: Fragment, root: ViewGroup): View {
        val menu = LayoutInflater.from(root.context).inflate(R.layout.layout_home_product_menu, root, false)
        val list = menu.findViewById<LinearLayout>(R.id.ll_home_products)
        products.forEach { product ->
            LayoutInflater.from(root.context).inflate(R.layout.item_recharge_row, list, false).apply {
                findViewById<TextView>(R.id.tv_row_title).setText(product.label)
                setOnClickListener { fragment.startActivity(product.open(fragment.requireContext())) }
                list.addView(this)
            }
        }
        fragment.getViewModel<BannerViewModel>().banners.observe(fragment.viewLifecycleOwner, Observer {
            if (it is Resource.Success) menu.findViewById<TextView>(R.id.tv_home_banners).apply {
                text = it.data.banners.joinToString("\n") { banner -> banner.title }
                visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            }
        })
        root.addView(menu)
        return menu
    }
}
