/*
 * Shows one verification form field, chosen by an integer id carried in the launching intent.
 * onCreate reads the id and asks the Dagger-injected FormFieldViewModel for the matching field. It
 * then observes the result: success hands the AreaItem to showContent, which sets the title and
 * action bar and places the item's fragment as the screen content, and failure goes to
 * handleError. Back presses, including the action-bar home button, are offered first to the
 * visible fragment when it implements BackPressHandler.
 */
package com.ixrozo.android.verification.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.util.setupActionBar
import lib.module.common.fragment.currentFragment
import core.app.main.verification.form.model.AreaItem
import app.module.main.verification.field.viewmodel.FormFieldViewModel
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

class VerificationFormFieldActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy so the factory is read on first use in onCreate, after DaggerAppCompatActivity has
     * injected viewModelFactory.
     */
    private val viewModel: FormFieldViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[FormFieldViewModel::class.java]
    }

    companion object IntentFactory {
        /**
         * The id is stored under "EXTRA_ID", the same key onCreate reads back.
         */
        fun createIntent(context: Context, id: Int): Intent {
            return Intent(context, VerificationFormFieldActivity::class.java).apply {
                putExtra("EXTRA_ID", id)
            }
        }

    }

    private fun showContent(item: AreaItem) {
        title = item.title
        setupActionBar()

        // The item id doubles as the fragment tag, so the fragment is only added once
        if (supportFragmentManager.findFragmentByTag(item.id.toString()) == null) {
            supportFragmentManager.beginTransaction().apply {
                // Replace clears any fragment already in the content container before adding the
                // item's fragment under its id tag.
                replace(android.R.id.content, item.fragment, item.id.toString())
            }.commit()
        }
    }

    override fun onBackPressed() {
        // Let the visible fragment consume the back press first
        val currentFragment = supportFragmentManager.currentFragment()
        val hasHandledBack = (currentFragment as? BackPressHandler)?.handleBackPress()

        // A null result (the fragment is not a BackPressHandler) or false both fall through to the
        // default back behaviour.
        if (hasHandledBack != true) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the intent lacks the extra, id 0 is passed to the view model.
        val id = intent.getIntExtra("EXTRA_ID", 0)
        // Results are delivered only while this activity's lifecycle is active, and the observer
        // is dropped when it is destroyed.
        viewModel.getFormField(id).observe(this::getLifecycle, Observer {
            when (it) {
                is Resource.Loading -> it.isLoading
                is Resource.Success -> showContent(it.data)
                is Resource.Failure -> handleError(it.error)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow goes through onBackPressed, so the fragment gets the same chance to consume
        // it as a hardware back press.
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }
}
