/*
 * Collects written feedback for a downvoted article and sends it as a "down" vote with the text.
 * The text watcher keeps a live character counter and the Next button's enabled state in step with
 * the input. On submit, the view model's Resource stream drives a loading dialog, an error toast
 * or the success screen. The success screen is opened for result 10004, and this activity finishes
 * with RESULT_OK only when that screen also returns RESULT_OK, so the result passes back to
 * whoever opened this one.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.shared.common.SimpleTextWatcher
import lib.core.base.navigation.RechargeViewModel as NavigatorViewModel

class SelfhelpArticleFeedbackActivity : AppCompatActivity() {
    /**
     * Resolved from Koin on first use only, when the success intent is built.
     */
    private val navigator by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        get<NavigatorViewModel>()
    }

    private val feedbackViewModel: SelfhelpViewModel by viewModel()

    private val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * If the success screen finishes without RESULT_OK, this screen stays open with the typed
     * text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code of the feedback success screen
            10004 -> {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_article_feedback)
        title = getString(R.string.selfhelp_title_article_feedback)
        ActivityUtils.setupActionBar(this)

        // The EditText and counter sit inside the input_box layout, so each lookup goes through
        // that container.
        findViewById<View>(R.id.input_box)
            .findViewById<EditText>(R.id.et_input)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    this@SelfhelpArticleFeedbackActivity.findViewById<View>(R.id.input_box)
                        .findViewById<TextView>(R.id.tv_status)
                        .text = editable.toString().length.toString()

                    // The counter turns red once the text is longer than 250 characters
                    if (editable.toString().length > 250) {
                        findViewById<View>(R.id.input_box)
                            .findViewById<TextView>(R.id.tv_status)
                            .setTextColor(ContextCompat.getColor(baseContext, R.color.red))
                    } else {
                        findViewById<View>(R.id.input_box)
                            .findViewById<TextView>(R.id.tv_status)
                            .setTextColor(ContextCompat.getColor(baseContext, R.color.black54))
                    }

                    // The button is enabled while at least one character is present and disabled
                    // again when the field is cleared.
                    findViewById<TextView>(R.id.tv_next).isEnabled = editable.toString().isNotEmpty() == true
                }

            })
        findViewById<TextView>(R.id.tv_next)
            .setOnClickListener { handleSubmitVote() }
    }

    private fun handleSubmitVote() {
        // The article id and text are read at tap time, and the id is null when the ARTICLE_ID
        // extra is absent.
        val articleId = intent.getStringExtra("ARTICLE_ID")
        val feedback = findViewById<View>(R.id.input_box).findViewById<EditText>(R.id.et_input).text.toString()
        // Each tap calls postVote again and observes the data it returns, bound to this activity's
        // lifecycle.
        feedbackViewModel.postVote(articleId, "down", feedback).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // The dialog shows or hides according to the isLoading flag carried by the
                    // Loading state.
                    progressDialog.setLoading(it.isLoading)
                }
                is Resource.Failure -> {
                    // ErrorHandler gets the error, and the lambda shows the failure toast.
                    ErrorHandler.handle(this, it.error) {
                        showVoteFailed()
                    }
                }
                is Resource.Success -> {
                    openSuccess()
                }
            }
        })
    }

    private fun showVoteFailed() {
        Toast.makeText(this, "Gagal mengirim Voting", Toast.LENGTH_SHORT).show()
    }

    private fun openSuccess() {
        val intent = navigator.createArticleFeedbackSuccessIntent(this)
        // This request code must match the 10004 branch in onActivityResult, or a success would
        // not close this screen.
        startActivityForResult(intent, 10004)
    }
}
