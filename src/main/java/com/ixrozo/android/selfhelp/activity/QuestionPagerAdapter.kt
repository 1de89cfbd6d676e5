/*
 * Shows a help center section's questions as tabs, one QuestionFragment per label. The adapter
 * gives each new fragment the section id and its label as arguments, and
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible tab resumed. Each fragment asks the
 * view model for that label's questions once its view exists. It shows loading, error with retry,
 * or the list inside fl_main, and a tapped question opens its article through the navigator.
 */
package com.ixrozo.android.selfhelp.activity

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.model.ArticleItem
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The tabs of a help center section: one list of its questions for each label.
 */
class QuestionPagerAdapter(private val sectionId: String, private val labels: List<String>, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * One tab per label, in the order given.
     */
    override fun getCount() = labels.size

    /**
     * The section and label travel in the arguments Bundle rather than as constructor fields, so a
     * fragment the pager rebuilds from saved state still knows what to load.
     */
    override fun getItem(position: Int): Fragment = QuestionFragment().apply {
        arguments = bundleOf(SECTION_ID to sectionId, LABEL to labels[position])
    }

    /**
     * Upper-cases only the first character, so "masalah" becomes "Masalah".
     */
    override fun getPageTitle(position: Int): CharSequence = labels[position].replaceFirstChar { it.uppercase() }

    class QuestionFragment : Fragment(R.layout.fragment_selfhelp_question) {
        /**
         * Each tab gets its own view model from Koin.
         */
        private val viewModel: SelfhelpViewModel by viewModel()
        /**
         * Builds the intent that opens an article.
         */
        private val navigator: RechargeViewModel by inject()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The layout manager is set before any adapter arrives.
            view.findViewById<RecyclerView>(R.id.rv_question).layoutManager = LinearLayoutManager(context)
            loadQuestions(view)
        }

        /**
         * A retry runs this method again, which asks for a fresh LiveData and observes it.
         */
        private fun loadQuestions(view: View) {
            val container = view.findViewById<android.widget.FrameLayout>(R.id.fl_main)
            // Missing arguments become empty strings and are sent as they are.
            val sectionId = requireArguments().getString(SECTION_ID).orEmpty()
            viewModel.subQuestions(sectionId, requireArguments().getString(LABEL).orEmpty()).observe(viewLifecycleOwner, Observer {
                when (it) {
                    is Resource.Loading -> if (it.isLoading) container.showLoading(R.layout.layout_loading_default_list) else container.hideLoading()
                    is Resource.Failure -> requireActivity().handleError(it.error) { container.showError { onRetry { loadQuestions(view) } } }
                    is Resource.Success -> {
                        // tv_empty shows for an empty result, and the empty adapter is still set
                        // below.
                        view.findViewById<View>(R.id.tv_empty).visibility = if (it.data.isEmpty()) View.VISIBLE else View.GONE
                        // A new adapter is set on every Success, replacing any earlier list.
                        view.findViewById<RecyclerView>(R.id.rv_question).adapter = QuestionAdapter(it.data.map { article ->
                            ArticleItem(article.id, article.title) {
                                // Passes only the article id, with the two other strings left
                                // empty.
                                startActivity(navigator.createArticleIntent(requireContext(), article.id, "", ""))
                            }
                        }.toMutableList())
                    }
                }
            })
        }
    }

    /**
     * Bundle keys shared by getItem and the fragment.
     */
    companion object {
        private const val SECTION_ID = "SECTION_ID"
        private const val LABEL = "LABEL"
    }
}
