/*
 * Shows the questions of one section as tabs over a view pager. The section id and the title come
 * from extras written by createIntent, and the screen is logged to analytics when created. The
 * pager's adapter gets the section id and two fixed keys, one for each page.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.ToolbarHelper
import n.j.a.Analytics.logScreen
import kotlinx.android.synthetic.main.activity_selfhelp_question.*

class SelfhelpQuestionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_question)
        // The toolbar title is the TITLE extra, or null if the extra is missing.
        title = intent.getStringExtra(SECTION_TITLE)

        ToolbarHelper.setup(this, toolbar)
        logScreen("Detail Question")

        tabs.setupWithViewPager(vp_section)
        // Without a SECTION_ID extra the adapter is null and the pager shows no pages.
        vp_section.adapter = intent.getStringExtra(SECTION_ID)?.let { sectionId ->
            QuestionPagerAdapter(sectionId, listOf("masalah", "informasi"), supportFragmentManager)
        }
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

    companion object {
        fun createIntent(context: Context, sectionId: String, title: String) = Intent(context, SelfhelpQuestionActivity::class.java).apply {
            putExtra(SECTION_ID, sectionId)
            putExtra(SECTION_TITLE, title)
        }

        /**
         * The title key's value differs from the constant's name. Both are read only through these
         * constants, so they stay in step.
         */
        private const val SECTION_ID = "SECTION_ID"
        private const val SECTION_TITLE = "TITLE"
    }
}
