/*
 * Presents agent level cards the user swipes through, with a background that blends between level
 * colors and an upgrade button for the shown level. onCreate sets up the toolbar and observes the
 * view model's levels. Loading toggles the spinner and button, success binds the cards, and
 * failure shows an error view whose retry observes again. bindLevels configures the card pager,
 * indicator and start card from the launch intent. bindLevel then refreshes the name, animation,
 * detail link and button for whichever card is selected. The Lottie animation pauses and resumes
 * with the activity.
 */
package com.ixrozo.android.agent.activity

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.modules.agent.level.adapter.LevelCardAdapter
import app.modules.agent.level.model.LevelItem
import app.modules.agent.level.viewmodel.LevelViewModel
import core.modules.common.ext.hide
import core.modules.common.ext.show
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.ui.setLoading
import com.ixrozo.android.arch.extension.showError
import kotlinx.android.synthetic.main.activity_agent_level_onboarding.*
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AgentLevelOnboardingActivity : AppCompatActivity() {

    /**
     * Provided by Koin for this activity; levels() supplies the Resource stream observed below.
     */
    private val viewModel: LevelViewModel by viewModel()
    /**
     * Injected by Koin and used here only to open the about page for a level key.
     */
    private val repository: RechargeViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_level_onboarding)
        setupToolbar()
        observeLevels()
    }

    private fun observeLevels() {
        // Called from onCreate and again from the retry action in showErrorDialog.
        viewModel.levels().observe(this, {
            when (it) {
                is Resource.Loading -> setLoading(it.isLoading)
                is Resource.Success -> {
                    // The button is shown first; bindLevel may then hide it or disable it
                    // depending on the price.
                    btnAgentUpgrade?.show()
                    val data = it.data
                    bindLevels(data)
                }
                is Resource.Failure -> {
                    btnAgentUpgrade?.hide()
                    showErrorDialog(it.error)
                }
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun showErrorDialog(error: Throwable) {
        // On retry the error view on conLayOnboarding is hidden before levels are observed again,
        // so loading and the cards can appear in the same layout.
        handleError(error, { errorModel ->
            conLayOnboarding?.apply {
                showError {
                    onRetry {
                        conLayOnboarding?.apply {
                            hideError()
                        }
                        observeLevels()
                    }
                }
            }
        })
    }

    /**
     * Drives both the loading view and the button; later Success or Failure results set the
     * button's visibility again.
     */
    private fun setLoading(isLoading: Boolean) {
        conLayOnboarding?.setLoading(isLoading)
        if (isLoading) {
            btnAgentUpgrade?.hide()
        } else {
            btnAgentUpgrade?.show()
        }
    }

    private fun bindLevels(levels: List<LevelItem>) {
        // Same precondition as in createIntent: the extra must exist or this throws.
        val levelStr = intent.getStringExtra(PARAM_AGENT_LEVEL)!!
        // Any level other than premium starts on the second card
        val firstPageIndex = if (levelStr == "premium") 0 else 1
        vpAgentLevels?.run {
            // Descriptions keep the order of levels, so pager position p always matches levels[p]
            // in onPageSelected and in the start-card lookup.
            setAdapter(LevelCardAdapter(levels.map { it.description() }))
            // Turning off clipToPadding while padding both sides lets the neighbouring cards show
            // at the pager's edges.
            viewPager?.clipToPadding = false
            viewPager?.setPadding(
                resources.getDimensionPixelSize(R.dimen.padding2_5x),
                0,
                resources.getDimensionPixelSize(R.dimen.padding2_5x),
                0
            )

            viewPager?.layoutParams = RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                .apply {
                    setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.thirty_two_dp))
                }
            setItemRatio(0.6)

            setHGap(resources.getDimensionPixelSize(R.dimen.padding2x))

            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // positionOffset grows from 0 to 1 as the next card slides in, so the color
                    // changes continuously during a swipe.
                    updateBackgroundColor(position, positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    bindLevel(levels[position])
                }
            })
            // The margin and radius are given in dp and converted to pixels; for example, 4dp at
            // density 2.0 becomes 8px.
            initIndicator()
                .setFocusColor(ContextCompat.getColor(this@AgentLevelOnboardingActivity, R.color.white))
                .setNormalColor(ContextCompat.getColor(this@AgentLevelOnboardingActivity, R.color.transparent))
                .setStrokeColor(ContextCompat.getColor(this@AgentLevelOnboardingActivity, R.color.white))
                .setStrokeWidth(2)
                .setMargin(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -30f, resources.displayMetrics).toInt())
                .setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt())
                .setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                .setHorizontalSpacing(20)
                .build()

            // levels must hold at least firstPageIndex + 1 items, or the index lookup below
            // throws.
            setCurrentItem(firstPageIndex)
        }
        // bindLevel is called directly so the views are filled for the start card even if no
        // page-selected event fires for it.
        bindLevel(levels[firstPageIndex])
    }

    private fun bindLevel(level: LevelItem) {
        // Any other key leaves the name, animation and button click from the previously bound
        // level, while the price and detail link still update.
        when (level.key()) {
            "premium" -> setupPremiumLevel()
            "superpremium" -> setupSuperPremiumLevel()
        }
        btnAgentUpgrade?.text = level.price()
        // Enabled only when the price text contains the rupiah currency string, ignoring case. Any
        // other non-blank text leaves the button visible but disabled.
        btnAgentUpgrade?.isEnabled = level.price().contains(getString(R.string.currency_rupiah), ignoreCase = true)
        // INVISIBLE rather than GONE keeps the button's space in the layout when the price is
        // blank.
        btnAgentUpgrade?.visibility = if (level.price().isBlank()) View.INVISIBLE else View.VISIBLE
        // The listener is replaced on each bind, so a click always uses the key of the most
        // recently bound level.
        tvDetail?.setOnClickListener {
            repository.openAboutPremium(this, level.key())
        }
        lottieAgentLevel?.playAnimation()
    }

    private fun setupPremiumLevel() {
        val levelName = getString(R.string.label_agen_premium)
        tvLevelName?.text = levelName
        lottieAgentLevel?.setAnimation("lottie_bedgesbronze.json")
        tvDetail?.text = getString(R.string.label_detail, levelName)
        btnAgentUpgrade?.setOnClickListener {
            // Premium goes through the terms screen with "premium", while super premium opens its
            // form directly.
            startActivity(AgentLevelUpgradeTermsAndConditionActivity.createIntent(this, "premium"))
        }
    }

    private fun setupSuperPremiumLevel() {
        val levelName = getString(R.string.label_super_premium)
        tvLevelName?.text = levelName
        lottieAgentLevel?.setAnimation("lottie_bedgesgold.json")
        tvDetail?.text = getString(R.string.label_detail, levelName)
        btnAgentUpgrade?.setOnClickListener {
            startActivity(UpgradeSuperFormActivity.createIntent(this))
        }
    }

    // Blends the background and status bar color between the level colors while paging
    private fun updateBackgroundColor(position: Int, positionOffset: Float) {
        // Trace with two colors: at position 0 it blends silver to gold, so offset 0.5 gives the
        // midpoint. At position 1 it blends gold back to silver, since the next index wraps to 0.
        val colors = listOf(
            ContextCompat.getColor(this, R.color.silver),
            ContextCompat.getColor(this, R.color.gold)
        )
        val evaluator = ArgbEvaluator()
        val color = evaluator.evaluate(
            positionOffset,
            colors[if (position > colors.size - 1) 0 else position],
            colors[if (position < colors.size - 1) position + 1 else 0]
        ) as Int
        conLayOnboarding?.setBackgroundColor(color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_login_otp_parser, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_close_page -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // resumeAnimation in onResume continues from the paused frame.
        lottieAgentLevel?.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        lottieAgentLevel?.resumeAnimation()
    }

    companion object {

        private const val PARAM_AGENT_LEVEL = "AGENT_LEVEL"

        /**
         * "premium" starts on the first card and any other value on the second.
         */
        fun createIntent(context: Context, agentLevel: String) =
            Intent(context, AgentLevelOnboardingActivity::class.java).apply {
                putExtra(PARAM_AGENT_LEVEL, agentLevel)
            }
    }
}
