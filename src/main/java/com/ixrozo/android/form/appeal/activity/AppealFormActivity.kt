/*
 * Shows one yes/no question with two answers in a list, and asks the user to confirm before
 * leaving. Picking an answer first runs the OTP screen. The verification result is then passed to
 * AppealViewModel.verifyPhone. On success, the survey form opens with the chosen answer's id. Back
 * and the home arrow never close the screen directly: they show AppealBackDialog, whose continue
 * action submits the view model and opens the navigator's screen. Activity results are forwarded
 * to ActivityLauncher.
 */
package com.ixrozo.android.form.appeal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.form.group.activity.SurveyFormActivity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.setup
import com.ixrozo.android.user.account.activity.OtpActivity
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import org.koin.android.ext.android.inject
import app.feature.core.form.appeal.dialog.AppealBackDialog
import app.feature.core.form.appeal.viewmodel.AppealViewModel
import app.feature.core.form.option.adapter.AppealOptionAdapter
import lib.core.base.navigation.RechargeViewModel

class AppealFormActivity : DaggerAppCompatActivity() {

    companion object Launcher {
        fun createIntent(context: Context): Intent =
            Intent(context, AppealFormActivity::class.java)
    }

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    private val navigator by inject<RechargeViewModel>()

    /**
     * Built lazily from the injected factory, so it must not be read before injection has run;
     * here it is only read inside click and OTP callbacks.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[AppealViewModel::class.java]
    }

    private val adapter by lazy { AppealOptionAdapter() }

    private val backDialog by lazy { AppealBackDialog(this) }

    private val loadingView by lazy { LoadingDialog(this) }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the default handling, every result is also passed to ActivityLauncher.
        ActivityLauncher.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Leaving is always routed through the confirmation dialog instead of finishing the activity.
     */
    override fun onBackPressed() {
        backDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appeal_form)
        setup()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The up arrow shares the back path, so both show the same dialog.
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupViews() {
        // If the layout has no recyclerView, the safe calls skip both the adapter and the divider.
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = this@AppealFormActivity.adapter
        }?.addItemDecoration(
            DividerItemDecoration(this, 1)
        )
        // The callback gets the (survey id, label) pair. Each verification result is observed with
        // this activity as lifecycle owner. Loading toggles the dialog, Success hides it and opens
        // the survey, and Failure hides it and shows the error.
        adapter.setOnDataSelected { data ->
            OtpActivity.start(this, actionType = "appeal") { phoneVerification ->
                viewModel.verifyPhone(phoneVerification).observe(this) { result ->
                    when (result) {
                        is Resource.Loading -> setLoading(result.isLoading)
                        is Resource.Success -> { setLoading(false); openSurvey(data) }
                        is Resource.Failure -> { setLoading(false); showError(result.error) }
                        else -> { }
                    }
                }
            }
        }
        backDialog.run {
            // Submits first, then starts the navigator's screen; this activity is not finished
            // here.
            setOnContinueClick {
                viewModel.submit()
                startActivity(
                    navigator.createIntent(
                        context = this@AppealFormActivity
                    )
                )
            }
            setOnCloseClick {
                dismiss()
            }
        }

        // Survey id paired with the answer label shown to the user
        adapter.setItems(
            mapOf("APPEALLP" to "Ya", "APPEAL" to "Tidak")
        )

        findViewById<TextView>(R.id.questionText)?.run {
            text = "Apakah Anda Agen Laku Pandai (Brilink) ?"
        }

        // Shows the home arrow that onOptionsItemSelected turns into the back dialog.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showError(throwable: Throwable) = handleError(throwable)

    private fun setLoading(loading: Boolean) {
        loadingView.setLoading(loading)
    }

    /**
     * Only the first element is used. Choosing "Ya" passes id "APPEALLP", and the title comes from
     * the string resource whatever the label was.
     */
    private fun openSurvey(data: Pair<String, String>) {
        startActivity(
            SurveyFormActivity.createIntent(
                context = this,
                id = data.first,
                title = getString(R.string.label_appeal_form)
            )
        )
    }
}
