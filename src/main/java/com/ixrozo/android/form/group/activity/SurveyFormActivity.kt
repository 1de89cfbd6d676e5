/*
 * Shows a survey loaded by its code and sends the typed answers back. onCreate reads the code and
 * title from the intent, then observes the view model's survey; on success showQuestions builds a
 * label and a text field for each question and keeps the fields in answers, keyed by question id.
 * submit reads those same fields, refuses when any is blank, and observes the send. The loading
 * dialog follows the Loading state of whichever request is running.
 */
package com.ixrozo.android.form.group.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showError
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.form.group.viewmodel.SurveyFormViewModel
import com.ixrozo.android.recharge.util.setup
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A survey by its code: one text answer a question, all needed, sent together.
 */
class SurveyFormActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_ID = "SURVEY_CODE"
        private const val EXTRA_TITLE = "TITLE"

        /**
         * Puts the code and title under the extra keys that onCreate and code read back.
         */
        fun createIntent(context: Context, id: String, title: String): Intent =
            Intent(context, SurveyFormActivity::class.java).putExtra(EXTRA_ID, id).putExtra(EXTRA_TITLE, title)
    }

    private val viewModel: SurveyFormViewModel by viewModel()

    private val loading by lazy { LoadingDialog(this) }

    /**
     * Read lazily from the intent; a missing extra becomes an empty string.
     */
    private val code by lazy { intent.getStringExtra(EXTRA_ID).orEmpty() }

    private val answers = mutableMapOf<String, EditText>()

    private val answerIds = listOf(R.id.et_survey_answer_1, R.id.et_survey_answer_2, R.id.et_survey_answer_3)

    /**
     * Ids that the answer fields had before the screen was last rebuilt, indexed by question
     * position; empty on a fresh start.
     */
    private var savedAnswerIds = IntArray(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedAnswerIds = savedInstanceState?.getIntArray("survey_answer_ids") ?: IntArray(0)
        setContentView(R.layout.activity_survey_form)
        setup()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(EXTRA_TITLE)
        findViewById<Button>(R.id.btn_survey_submit).setOnClickListener { submit() }
        viewModel.survey(code).observe(this) {
            loading.setLoading(it is Resource.Loading)
            when (it) {
                is Resource.Success -> showQuestions(it.data.questions)
                is Resource.Failure -> handleError(it.error)
                else -> { }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // answers keeps insertion order, which is the question order, so each saved id sits at its
        // question's index: with five questions, index 4 holds the generated id of the fifth
        // field, which showQuestions then reuses.
        outState.putIntArray("survey_answer_ids", answers.values.map { it.id }.toIntArray())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showQuestions(questions: List<SurveyFormViewModel.Question>) {
        val list = findViewById<LinearLayout>(R.id.ll_survey_questions)
        // Cleared first, so a second Success does not add the questions twice or leave old fields
        // in answers.
        list.removeAllViews()
        answers.clear()
        questions.forEachIndexed { index, question ->
            list.addView(TextView(this).apply { text = question.label })
            // an id by the question's place, so that the field keeps its text when the screen is made again
            answers[question.id] = EditText(this).also { it.id = answerIds.getOrElse(index) { savedAnswerIds.getOrElse(index) { View.generateViewId() } }; list.addView(it) }
        }
    }

    private fun submit() {
        val values = answers.mapValues { it.value.text.toString().trim() }
        // An empty map means no questions are shown yet, so nothing is sent; every answer is
        // trimmed, so one made only of spaces counts as blank.
        if (values.isEmpty() || values.values.any { it.isEmpty() }) {
            showError(this, getString(R.string.error_survey_incomplete))
            return
        }
        viewModel.submit(code, values).observe(this) {
            loading.setLoading(it is Resource.Loading)
            when (it) {
                is Resource.Success -> {
                    Toast.makeText(this, R.string.label_survey_sent, Toast.LENGTH_LONG).show()
                    finish()
                }
                is Resource.Failure -> handleError(it.error)
                else -> { }
            }
        }
    }
}
