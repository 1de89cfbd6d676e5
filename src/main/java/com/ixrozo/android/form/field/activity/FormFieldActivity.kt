/*
 * Hosts a multi-page form driven by FormFieldViewModel. Areas loaded for the intent's group id
 * size a progress indicator, the view model's pages value sets its position, and currentArea
 * supplies the fragment shown in the container. Back navigation, from the toolbar or the system,
 * steps pages down by one until the first page, then closes the activity. Launch it through
 * Launcher.createIntent so that the group id and title extras are set.
 */
package com.ixrozo.android.form.field.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import core.app.main.verification.form.model.AreaItem
import app.module.main.verification.field.viewmodel.FormFieldViewModel
import core.modules.common.ext.hide
import core.modules.common.ext.show
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.data.Resource
import kotlinx.android.synthetic.main.activity_form_field.customProgress
import org.koin.androidx.viewmodel.ext.android.viewModel

open class FormFieldActivity : AppCompatActivity() {
    val viewModel: FormFieldViewModel by viewModel()
    /**
     * Falls back to 0 when the intent has no GROUP_ID extra.
     */
    private val groupId by lazy { intent.getIntExtra(Launcher.GROUP_ID, 0) }

    companion object Launcher {
        /**
         * The title extra becomes the action bar title in onCreate.
         */
        fun createIntent(context: Context, groupId: Int, title : String): Intent {
            return Intent(context, FormFieldActivity::class.java).apply {
                putExtra(GROUP_ID, groupId)
                putExtra("title", title)
            }
        }

        private const val GROUP_ID = "GROUP_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_field)
        viewModel.loadAreas(groupId).observe(::getLifecycle, Observer {
            it ?: return@Observer
            when (it) {
                is Resource.Loading -> it.isLoading
                is Resource.Success -> {
                    // One area or none needs no progress bar; with 4 areas the bar is shown with
                    // count 4.
                    if (it.data.size <= 1) customProgress?.hide()
                    else {
                        customProgress?.show()
                        customProgress?.count = it.data.size
                    }
                    // Starts paging at 0 only when no page is set yet, so an existing position is
                    // kept; assigning the value still notifies the pages observer.
                    viewModel.pages.value = viewModel.pages.value ?: 0
                }
                is Resource.Failure -> {
                    ErrorHandler.handle(this, it.error)
                }
            }
        })

        supportActionBar?.title = intent.getStringExtra("title")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        viewModel.pages.observe(this, Observer { updateProgress(it) })
        viewModel.currentArea().observe(this, Observer { showFragment(it) })
    }

    private fun showFragment(page: AreaItem?) {
        if (page == null) return
        // The area id is the fragment tag, so an area whose fragment is already present under that
        // tag is not replaced again.
        if (supportFragmentManager?.findFragmentByTag(page.id.toString()) == null) {
            supportFragmentManager?.beginTransaction()?.apply {
                replace(R.id.container, page.fragment, page.id.toString())
                commit()
            }
        }
    }

    private fun updateProgress(position: Int?) {
        (position ?: return)
        customProgress?.currentPosition = position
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

    override fun onBackPressed() {
        val currentPage = viewModel.pages.value ?: 0
        // From page 2 the selection is cleared and pages becomes 1, which moves the progress
        // position back; on page 0 the activity finishes instead.
        if (currentPage != 0) {
            viewModel.clearSelection()
            viewModel.pages.value = (viewModel.pages.value ?: 0) - 1
        } else {
            finish()
        }
    }
}
