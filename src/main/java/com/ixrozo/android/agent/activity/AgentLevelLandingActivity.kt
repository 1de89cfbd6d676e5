/*
 * Shows the premium and super premium level pages as tabs and opens on the page for the level
 * passed in the launch intent. onCreate builds two titled pages from LevelCatalog.factory and
 * wraps them in the pager adapter. setupPager then attaches the adapter, picks the start page and
 * links the tabs and toolbar. The close menu action behaves like back.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.modules.agent.level.fragment.LevelCatalog
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.pager.TabPagerAdapter as AgentLevelPagerAdapter
import kotlinx.android.synthetic.main.activity_agent_level_landing.*

class AgentLevelLandingActivity : AppCompatActivity() {

    // Set in onCreate before setupPager reads it, so it is non-null from then on.
    private var pagerAdapter: AgentLevelPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_level_landing)
        // The list order fixes the page indices, "premium" at 0 and "superpremium" at 1, which the
        // when in setupPager depends on.
        val levels = LevelCatalog.factory.run {
            listOf("Agen Premium" to create("premium"), "Agen Super" to create("superpremium"))
        }
        pagerAdapter = AgentLevelPagerAdapter(levels, supportFragmentManager)
        setupPager()
    }

    private fun setupPager() {
        // The extra must be present, as createIntent puts it; a missing extra throws here and an
        // unknown value throws below, either way inside onCreate.
        val level = intent.getStringExtra(EXTRA_AGENT_LEVEL)!!
        viewPager?.adapter = pagerAdapter
        // Only the premium and super premium levels have a page on this screen
        viewPager?.currentItem = when (level) {
            "premium" -> 0
            "superpremium" -> 1
            else -> error("illegal agentLevel for this screen $level")
        }

        tabLayout?.setupWithViewPager(viewPager)
        setSupportActionBar(toolbar)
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

    companion object {

        private const val EXTRA_AGENT_LEVEL = "EXTRA_AGENT_LEVEL"

        /**
         * setupPager accepts only "premium" or "superpremium" as agentLevel.
         */
        fun createIntent(context: Context, agentLevel: String) =
            Intent(context, AgentLevelLandingActivity::class.java).apply {
                putExtra(EXTRA_AGENT_LEVEL, agentLevel)
            }
    }
}
