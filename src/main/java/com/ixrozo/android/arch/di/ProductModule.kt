package com.ixrozo.android.arch.di

import app.core.main.product.BSARegisterViewModel
import com.ixrozo.android.catalog.CatalogApi
import com.ixrozo.android.catalog.CatalogViewModel
import com.ixrozo.data.product.remote.ProductBNIApi
import lib.core.api.ApiClient
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import core.module.common.auth.token.TokenGenerator
import shared.core.data.auth.session.AuthSession

/**
 * Branchless banking, the operator pickers and the online shop page: the bank's API, the view
 * model of their screens, and the session that their web pages get.
 */
val productModule = module {
    factory { ApiClient.getInstance().create(ProductBNIApi::class.java) }
    factory { AuthSession(androidApplication()) }
    factory { ApiClient.getInstance().create(CatalogApi::class.java) }
    factory { TokenGenerator(androidApplication()) }
    viewModel { BSARegisterViewModel(get(), get(), get(), get()) }
    viewModel { CatalogViewModel(get()) }
    viewModel { com.ixrozo.android.product.BSARegisterViewModel(get()) }
}
