/*
 * Hosts a stepped tenor-and-nominal flow driven by the view model's tenorAndNominalProgress value.
 * An observer reacts to steps 0 and 1 by swapping a fresh TenorAndNominalFragment into the content
 * view, tagged with the step number. Step 0 empties the back stack, while later steps are added to
 * it. Back presses, including the toolbar home button, lower the step instead of popping
 * fragments, so the observer shows the earlier step; at step 0 the activity closes normally.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.recharge.util.setupToolbar
import core.feature.loan.presentation.TermsViewModel
import core.feature.loan.presentation.screen.tenor.TenorAndNominalFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoanTenorAndNominalActivity : AppCompatActivity() {

    companion object {
        val builder: IntentBuilder = IntentBuilder()
    }

    /**
     * The view model is resolved through Koin for this activity, and its progress value is the
     * single source of which step is shown.
     */
    private val viewModel: TermsViewModel by viewModel()

    class IntentBuilder {

        fun createIntent(context: Context): Intent {
            return Intent(context, LoanTenorAndNominalActivity::class.java)
        }
    }

    /**
     * Each step shows a new TenorAndNominalFragment tagged with the step number. If the fragment
     * currently shown already has that tag, for example when the observer fires again with the
     * same value, nothing is replaced.
     */
    private fun showCurrentStep() {
        val fragmentManager = supportFragmentManager
        // A missing progress value counts as step 0; a value of 1, for example, gives the tag "1".
        val tagOfFragmentToBeShown = (viewModel.tenorAndNominalProgress.value ?: 0).toString()
        val shouldClearBackStack = (viewModel.tenorAndNominalProgress.value ?: 0) == 0
        if (fragmentManager.findFragmentById(android.R.id.content)?.tag == tagOfFragmentToBeShown) {
            return
        }
        if (shouldClearBackStack) {
            // Returning to step 0 pops every entry, so the first step always sits on an empty back
            // stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        fragmentManager.beginTransaction().apply {
            replace(android.R.id.content, TenorAndNominalFragment.newInstance(), tagOfFragmentToBeShown)
            if (!shouldClearBackStack) {
                addToBackStack(null)
            }
            commit()
        }
    }

    private fun observeProgress() {
        setupToolbar()
        // Only steps 0 and 1 replace the fragment; any other value is ignored.
        viewModel.tenorAndNominalProgress.observe(this) { step ->
            when (step) {
                0 -> showCurrentStep()
                1 -> showCurrentStep()
            }
        }
    }

    override fun onBackPressed() {
        val step = (viewModel.tenorAndNominalProgress.value ?: 0)
        if (step != 0) {
            // For example, going from step 1 to 0 makes the observer show step 0 again and clear
            // the back stack.
            viewModel.tenorAndNominalProgress.value = step - 1
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout is set, because the fragments go straight into android.R.id.content.
        observeProgress()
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
}
