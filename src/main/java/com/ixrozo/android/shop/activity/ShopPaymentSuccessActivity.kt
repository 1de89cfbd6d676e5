/*
 * Success screen that fills BaseStatusActivity's template with a title, a Lottie animation file, a
 * description and one action button. Both the button and back start the main-menu intent from
 * RechargeViewModel.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import com.ixrozo.android.base.presentation.BaseSuccessActivity as BaseStatusActivity
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory

class ShopPaymentSuccessActivity : BaseStatusActivity() {

    companion object IntentFactory {
        fun newIntent(context: Context): Intent = Intent(context, ShopPaymentSuccessActivity::class.java)
    }

    override fun titleText(): String = "Pesanan Berhasil"

    override fun animationFileName(): String = "lottie_paymentsuccess.json"

    override fun descriptionText(): String = "Terima kasih untuk pembelian Anda. Pesanan sedang kami proses."

    override fun actionButton(): Pair<String, () -> Unit>? = Pair("KEMBALI KE MENU UTAMA", ::onBack)

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs the base back handling first, then opens the main menu.
        onBack()
    }

    private fun onBack() {
        // Builds a RechargeViewModel directly through ViewModelFactory on each call, only to get
        // mainMenuIntent.
        val viewModelFactory = ViewModelFactory(application)
        val viewModel = viewModelFactory.create(RechargeViewModel::class.java)
        val intent = viewModel.mainMenuIntent(this)
        startActivity(intent)
    }
}
