/*
 * Loads the shop in three chained steps: the shop list, then the shop info, then selecting that
 * shop by its id. Each step reports Loading, Success or Failure, and the activity swaps the whole
 * content area to match. The screen can be a loading fragment, a retryable error screen, a
 * maintenance screen or ShopMainFragment. Every swap pops the entire back stack first and then
 * replaces android.R.id.content, so only one of these fragments is present at a time. The tab
 * index passed to createIntent is read only when ShopMainFragment is finally built.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorScope
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.fragment.FullErrorFragment
import com.ixrozo.android.arch.fragment.IxrozoLoadingFragment
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.h.ShopMainFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopMainActivity : AppCompatActivity() {

    companion object {
        /**
         * tabIndex defaults to 0 and is stored under "TAB_INDEX", the same key read when
         * ShopMainFragment is created, so both places must change together.
         */
        fun createIntent(context: Context, tabIndex: Int = 0): Intent {
            return Intent(context, ShopMainActivity::class.java).apply {
                putExtra("TAB_INDEX", tabIndex)
            }
        }
    }

    private val viewModel: ShopViewModel by viewModel()

    /**
     * This is the first step of the chain, observed with the activity as lifecycle owner. Its
     * Success carries no data that is used here; it only starts observeShop.
     */
    private fun loadShop() = viewModel.fetchShopList().observe(this) {
        when (it) {
            is Resource.Loading -> showLoading(it.isLoading)
            is Resource.Success -> observeShop()
            is Resource.Failure -> showError(it.error)
        }
    }

    /**
     * On Success, the returned shopId feeds selectShop. A failure here goes through showError, but
     * a failure in selectShop goes to handleError without the global or maintenance callbacks, so
     * no retry or maintenance screen is shown for it.
     */
    private fun observeShop() = viewModel.fetchShopInfo().observe(this) {
        when (it) {
            is Resource.Loading -> showLoading(it.isLoading)
            is Resource.Success -> {
                viewModel.selectShop(it.data.shopId).observe(this) {
                    when (it) {
                        is Resource.Loading -> it.data
                        is Resource.Success -> {
                            // Clearing the back stack before replacing keeps Back from restoring
                            // an earlier loading or error fragment.
                            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

                            supportFragmentManager.beginTransaction().apply {
                                replace(
                                    android.R.id.content,
                                    ShopMainFragment.newInstance(intent.getIntExtra("TAB_INDEX", 0)),
                                    "ShopMainFragment"
                                )
                                commit()
                            }
                        }
                        is Resource.Failure -> handleError(it.error)
                    }
                }
            }
            is Resource.Failure -> showError(it.error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole chain starts on each onCreate, including when the activity is recreated.
        loadShop()
    }

    /**
     * onRetry becomes the click action of the error screen; showError passes loadShop, so retrying
     * restarts the chain from the shop list.
     */
    private fun showFullError(onRetry: () -> Unit) {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        supportFragmentManager.beginTransaction().let {
            it.replace(
                android.R.id.content,
                FullErrorFragment.newInstance(ErrorScope.Config(onClick = onRetry)),
                "FullErrorFragment"
            )
            it.commit()
        }
    }

    private fun showLoadingFragment() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        supportFragmentManager.beginTransaction().let {
            it.replace(android.R.id.content, IxrozoLoadingFragment.newInstance(), "IxrozoLoadingFragment")
            it.commit()
        }
    }

    /**
     * Performs the same swap as showFullError, but with fixed maintenance texts and a button that
     * calls onBackPressed instead of retrying.
     */
    private fun onMaintenance() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        supportFragmentManager.beginTransaction().let {
            it.replace(
                android.R.id.content,
                FullErrorFragment.newInstance(ErrorScope.Config(
                    "Maintenance Aplikasi",
                    "Terjadi kesalahan sistem. \nSilahkan coba beberapa saat lagi.",
                    "KEMBALI",
                    onClick = { onBackPressed() }
                )),
                "FullErrorFragment"
            )
            it.commit()
        }
    }

    /**
     * handleError picks the callback: a global error gets the retry screen and a maintenance error
     * gets the maintenance screen.
     */
    private fun showError(e: Throwable) {
        handleError(e,
            onGlobalError = {
                showFullError { loadShop() }
            },
            onMaintenanceError = {
                onMaintenance()
            }
        )
    }

    private fun showLoading(state: Boolean) {
        // A false state is ignored; the loading fragment stays until a later Success or Failure
        // replaces the content.
        if (state) showLoadingFragment()
    }
}
