/*
 * Shows an agent's dormant status and a list of dormant entries, fed by two LiveData streams from
 * StoreSettingViewModel. onCreate inflates the layout, attaches the list and starts observing;
 * after that, each Resource state either swaps loading placeholders and retry views into fixed
 * containers or binds data. A successful status is saved to the DORMANT_PREF preferences and can
 * bring up a tutorial overlay. It then shows either a dormant notice with a web link and recharge
 * button, or a progress bar toward a transaction target. The recharge button and the notice link
 * both start intents built by RechargeViewModel.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import core.modules.common.ext.hide
import core.modules.common.ext.show
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import app.module.main.status.model.DormantStatus
import app.module.main.store.adapter.DormantAdapter
import app.module.main.store.preference.DormantPreferences
import app.module.main.store.viewmodel.StoreSettingViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.DividerItemDecoration
import kotlin.math.min
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * Views are looked up by id each time they are needed; where a lookup uses ?., a view missing from
 * the layout is skipped.
 */
class DormantDetailActivity : AppCompatActivity() {

    private val viewModel by viewModel<StoreSettingViewModel>()
    private val adapter by lazy { DormantAdapter() }

    private fun observeStatus() {
        // Passing the activity's lifecycle means updates arrive only while the screen is started
        // and the observer is removed when it is destroyed.
        viewModel.status.observe(this::getLifecycle) {
            when (it) {
                is Resource.Loading -> showHeaderLoading(it.isLoading)
                is Resource.Success -> bindStatus(it.data)
                is Resource.Failure -> showError(it.error)
            }
        }
    }

    private fun observeList() {
        viewModel.items.observe(this::getLifecycle) {
            when (it) {
                is Resource.Loading -> {
                    // For Loading, isLoading is a flag: true shows the list placeholder and false
                    // removes it.
                    if (it.isLoading) {
                        // The placeholder covers the list body; only a later Loading(false)
                        // removes it, and Success does not.
                        findViewById<ConstraintLayout>(R.id.layout_dormant_body)?.let { layout ->
                            ViewStateUtils.showLayout(layout, R.layout.layout_loading_default_list)
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.layout_dormant_body)?.let { layout ->
                            ViewStateUtils.hideLayout(layout)
                        }
                    }
                }
                is Resource.Success -> {
                    adapter.submitList(it.data)
                }
                is Resource.Failure -> ErrorHandler.handle(this, it.error) {
                    findViewById<ConstraintLayout>(R.id.layout_dormant_body)?.let { layout ->
                        ViewStateUtils.showRetry(layout, true)
                    }
                }
            }
        }
    }

    private fun showError(error: Throwable) {
        // The status section shows the message in the status text view, while the progress bar and
        // achievement label are hidden.
        findViewById<ProgressBar>(R.id.pb_achievement_status)?.hide()
        findViewById<TextView>(R.id.tv_achievement)?.hide()
        findViewById<TextView>(R.id.tv_achievement_status)?.show()
        findViewById<TextView>(R.id.tv_achievement_status)?.text = "Terjadi kesalahan"
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_dormant_detail)?.adapter = adapter
        // Every call adds one more divider decoration, so this setup must run only once, from
        // onCreate.
        findViewById<RecyclerView>(R.id.rv_dormant_detail)?.addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
    }

    private fun showHeaderLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ConstraintLayout>(R.id.cl_dormant_detail_floating_header).let { layout ->
                ViewStateUtils.showLayout(layout, R.layout.layout_loading_home_credit)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_dormant_detail_floating_header).let { layout ->
                ViewStateUtils.hideLayout(layout)
            }
        }
    }

    /**
     * Runs on every successful status, so the stored flag and the visible card always follow the
     * latest value.
     */
    private fun bindStatus(status: DormantStatus) {
        DormantPreferences(
                get<SharedPreferences>(named("DORMANT_PREF"))
        ).setDormant(status.isDormant)
        // The tutorial is checked on each success, but showTutorial skips it once it has been
        // marked as shown.
        showTutorial()

        if (status.isDormant) {
            findViewById<ProgressBar>(R.id.pb_achievement_status)?.hide()
            findViewById<TextView>(R.id.tv_achievement)?.hide()
            findViewById<Button>(R.id.btn_dormant_recharge)?.show()
            findViewById<TextView>(R.id.tv_achievement_status)?.show()

            val c1 = "Akun agen akan dinonaktifkan apabila 3x berturut-turut tidak mencapai target. "
            val c2 = "Pelajari lebih lanjut."

            val spannable = SpannableStringBuilder("$c1$c2")

            val color = ForegroundColorSpan(resources.getColor(R.color.blue))
            // The builder starts with c1, so indexOf(c1) is 0, and c1.length + c2.length is the
            // full text length. The blue span therefore covers the whole sentence, not only c2.
            spannable.setSpan(
                    color,
                    spannable.indexOf(c1),
                    c1.length + c2.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tv_achievement_status)?.text = spannable
            findViewById<TextView>(R.id.tv_achievement_status)?.setOnClickListener {
                // Tapping the notice opens a web page, with its title and URL taken from string
                // resources.
                startActivity(
                        ViewModelFactory(application)[RechargeViewModel::class.java].createWebIntent(
                                this,
                                getString(R.string.title_account_info_about_us),
                                getString(R.string.url_dormant)
                        )
                )
            }
        } else {
            findViewById<TextView>(R.id.tv_achievement_progress)?.show()

            findViewById<ProgressBar>(R.id.pb_achievement_status)?.max = status.target
            // Clamping keeps the bar full when the target is exceeded. For example, with target 5
            // and achieved 7, progress is 5 and the label reads as a success. With achieved 3, the
            // label reads "2x Transaksi Lagi".
            findViewById<ProgressBar>(R.id.pb_achievement_status)?.progress = min(status.achieved, status.target)

            // A target of 0 always takes this branch, because achieved is compared with >=.
            if (status.achieved >= status.target) {
                findViewById<TextView>(R.id.tv_achievement_progress)?.text = "Sukses Tercapai"
            } else {
                findViewById<TextView>(R.id.tv_achievement_progress)?.text = "${status.target - status.achieved}x Transaksi Lagi"
            }

            findViewById<Button>(R.id.btn_dormant_recharge)?.hide()
        }
    }

    private fun showTutorial() {
        // A null answer counts as already shown, so the overlay is skipped.
        val isShown = viewModel.isTutorialShown("tuts_dormant") ?: true
        if (!isShown) {
            findViewById<ConstraintLayout>(R.id.layout_dormant_detail)?.let {
                ViewStateUtils.showTutorial(it, R.layout.layout_tutorial_dormant) {
                    findViewById<ConstraintLayout>(R.id.layout_dormant_detail)?.let {
                        ViewStateUtils.hideTutorial(it)
                    }
                    // Marking happens only after the user dismisses the overlay, so it stays
                    // pending until it has actually been closed once.
                    viewModel.markTutorialShown("tuts_dormant")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every findViewById below depends on this layout being inflated first.
        setContentView(R.layout.activity_dormant_detail)
        findViewById<Toolbar>(R.id.toolbar_dormant)?.setNavigationOnClickListener {
            onBackPressed()
        }
        // The adapter is attached before observing starts, so the first list delivered goes to a
        // RecyclerView that can display it.
        setupRecyclerView()
        observeList()
        observeStatus()

        findViewById<Button>(R.id.btn_dormant_recharge)?.setOnClickListener {
            startActivity(ViewModelFactory(application)[RechargeViewModel::class.java].createRechargeIntent(this))
        }
    }


    companion object {

        /**
         * No extras are added; the screen loads everything it needs from its view model.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DormantDetailActivity::class.java)
        }
    }
}
