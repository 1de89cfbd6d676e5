/*
 * Shows one help article, fetched by the ARTICLE_ID extra, as HTML in a WebView, and depending on
 * its labels adds either a contact entry or a voting panel. Each onResume calls loadArticle, and
 * its success path goes through renderArticle, which stores the article's parentId in
 * selectedOptionId before loadCategories. That order lets bindSelectedOption find the matching
 * category option and wire the contact click. Thumbs up sends a vote directly, while thumbs down
 * opens a feedback screen under request code 10004, whose OK result reloads the article.
 */
package com.ixrozo.android.selfhelp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.model.ArticleOption
import com.ixrozo.android.selfhelp.model.CategoryGroup
import com.ixrozo.android.selfhelp.model.VotingStatus
import shared.app.article.data.model.ArticleDetail
import kotlinx.android.synthetic.main.activity_selfhelp_article.*
import lib.core.base.navigation.RechargeViewModel
import n.j.a.Analytics
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelfhelpArticleActivity : AppCompatActivity() {
    private val selfhelpViewModel: SelfhelpViewModel by viewModel()
    private val navigator: RechargeViewModel by inject()
    /**
     * Created lazily on first use and only used by sendVote to toggle a loading indicator while
     * the vote is sent.
     */
    private val sharedActionHelper by lazy { LoadingDialog(this@SelfhelpArticleActivity) }

    /**
     * Null until an article renders; renderArticle sets it from parentId and bindSelectedOption
     * compares it with each option's sectionId.
     */
    private var selectedOptionId: String? = null

    companion object {
        /**
         * The extra keys written here must match those read back by loadArticle,
         * bindSelectedOption, showFeedbackSection and sendVote.
         */
        fun createIntent(context: Context, articleId: String, orderId: String, paymentCode: String): Intent {
            val intent = Intent(context, SelfhelpArticleActivity::class.java)
            intent.putExtra("ARTICLE_ID", articleId)
            intent.putExtra("ORDER_ID", orderId)
            intent.putExtra("PAYMENT_CODE", paymentCode)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_article)
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate refetches the article every time the screen returns
        // to the foreground, and each call registers another observer on what getArticle returns.
        loadArticle()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the toolbar's home item is handled; a null item or any other id goes to the
        // superclass.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10004 is the request code given to the feedback screen in showFeedbackSection, and only
        // an OK result reloads the article; a cancelled feedback screen leaves the page as it is.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            loadArticle()
        }
    }

    private fun loadArticle() {
        selfhelpViewModel.getArticle(intent.getStringExtra("ARTICLE_ID")).observe(this, Observer { res ->
            when (res) {
                is Resource.Loading -> {
                    // A forced load replaces main_layout with the list loading layout, and a
                    // non-forced one removes any loading view.
                    if (res.forced)
                        main_layout.showLoading(R.layout.layout_loading_default_list)
                    else
                        main_layout.hideLoading()
                }
                is Resource.Failure -> {
                    // The lambda is the fallback given to handleError; its retry hides the error
                    // view and calls loadArticle again.
                    handleError(res.throwable) {
                        main_layout.showError {
                            onRetry {
                                main_layout.hideError()
                                loadArticle()
                            }
                        }
                    }
                }
                is Resource.Success -> {
                    renderArticle(res.data)
                }
            }
        })
    }

    private fun loadCategories() {
        selfhelpViewModel.categories.observe(this, Observer { res ->
            when(res) {
                is Resource.Loading -> {
                    if (res.forced) {
                        main_layout.showLoading(R.layout.layout_loading_default_list)
                    } else {
                        main_layout.hideLoading()
                    }
                }
                is Resource.Failure -> {
                    handleError(res.throwable) {
                        // A failure here only shows a toast, so the article title and the contact
                        // click listener are never set.
                        Toast.makeText(this, "Gagal mengambil Kategori", Toast.LENGTH_SHORT).show()
                    }
                }
                is Resource.Success -> {
                    // Each section becomes a CategoryGroup named after it, and its articles become
                    // ArticleOption values built from the same fields in constructor order.
                    val categoryGroups = res.data.map { section ->
                        CategoryGroup(section.name, section.articles.map { article ->
                            ArticleOption(
                                    article.id,
                                    article.categoryId,
                                    article.title,
                                    article.sectionId,
                                    article.deepLink,
                                    article.body,
                                    article.url
                            )
                        })
                    }
                    // The lookup depends on selectedOptionId having been set by renderArticle
                    // before loadCategories was called.
                    bindSelectedOption(categoryGroups)
                }
            }
        })
    }

    private fun loadVotingStatus() {
        selfhelpViewModel.getVotingStatus().observe(this, Observer { res ->
            when(res) {
                is Resource.Loading -> { }
                is Resource.Failure -> {
                    handleError(res.throwable) {
                        Toast.makeText(this, "Gagal mengambil Status Voting", Toast.LENGTH_SHORT).show()
                    }
                }
                is Resource.Success -> {
                    showFeedbackSection(res.data)
                }
            }
        })
    }

    private fun bindSelectedOption(list: List<CategoryGroup>) {
        // The first group holding an option whose sectionId equals the article's parentId is
        // chosen. If no group matches, nothing is bound.
        val articleParent = list.find { it.options.any { it.sectionId == selectedOptionId } }
        articleParent?.let { parent ->
            parent.options.find { it.sectionId == selectedOptionId }?.let { option ->
                articleTitle?.text = option.title
                // The listener is set whatever the label, but linear_detail is made visible only
                // for "masalah" articles.
                linear_detail?.setOnClickListener {
                    Analytics.logEvent("Contact Us")
                    val orderId: CharSequence? = intent.getStringExtra("ORDER_ID")
                    // Example: with no ORDER_ID extra (null or empty) and option.deepLink true,
                    // contactUs opens with only the option id and title. Any present order id, or
                    // deepLink false, goes to contactUsWithOrder.
                    if (orderId.isNullOrEmpty() && option.deepLink) {
                        startActivity(
                                navigator.contactUs(
                                        this,
                                        option.id,
                                        option.title
                                )
                        )
                    } else {
                        // When an extra is missing, toString() on the null value passes the text
                        // "null".
                        startActivity(
                                navigator.contactUsWithOrder(
                                        this,
                                        intent.getStringExtra("ORDER_ID").toString(),
                                        option.id,
                                        option.title,
                                        intent.getStringExtra("PAYMENT_CODE").toString()
                                )
                        )
                    }
                }
            }
        }
    }

    private fun showFeedbackSection(votingStatus: VotingStatus) {
        // The panel appears only after the voting status loads successfully.
        linear_voting?.setVisibility(View.VISIBLE)
        // a "no" asks what to mend, and sends the vote with it; both screens close back here (10004)
        layoutThumbsDown?.setOnClickListener {
            startActivityForResult(Intent(this, SelfhelpArticleFeedbackActivity::class.java).putExtra("ARTICLE_ID", intent.getStringExtra("ARTICLE_ID")), 10004)
        }
        // An up vote needs no feedback screen and is sent at once.
        layoutThumbsUp?.setOnClickListener { return@setOnClickListener sendVote("up") }
        // An entry of type "Article" whose id equals this article's id means a vote was already
        // cast. In that case the thank-you text replaces the vote buttons.
        votingStatus.content?.forEach { item ->
            if (item.type == "Article" && item.id == intent.getStringExtra("ARTICLE_ID")) {
                textVoteDone?.setText("Terima kasih atas masukan Anda!")
                linear_voting_button?.setVisibility(View.GONE)
            }
        }
    }

    private fun renderArticle(articleDetail: ArticleDetail) {
        titleWebView?.text = articleDetail.title
        // "masalah" articles offer the contact section, "informasi" articles offer voting
        articleDetail.labels.firstOrNull { it.toLowerCase() == "masalah" || it.toLowerCase() == "informasi"}?.let { type ->
            when (type.toLowerCase()) {
                "masalah" -> {
                    linear_detail?.setVisibility(View.VISIBLE)
                }
                "informasi" -> {
                    loadVotingStatus()
                }
                else -> {}
            }
        }
        // This must happen before loadCategories, which reads it through bindSelectedOption.
        selectedOptionId = articleDetail.parentId
        loadCategories()
        // Links in the article body are handed to other apps instead of loading inside the
        // WebView.
        webViewContent?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    // Only the recipient of the mailto link is kept, passed in EXTRA_EMAIL with a
                    // bare "mailto:" data URI, so any subject or body in the link is dropped.
                    if (url.startsWith("mailto:")) {
                        val mt = MailTo.parse(url)
                        val i = Intent(Intent.ACTION_SENDTO)
                        i.setData(Uri.parse("mailto:"))
                        i.putExtra(
                            Intent.EXTRA_EMAIL,
                            arrayOf(mt.to)
                        )
                        startActivity(i)
                        return true
                    } else if (url.startsWith("http://") ||
                        url.startsWith("https://")
                    ) {
                        // Returning true after launching the browser stops the WebView from
                        // navigating. Other schemes fall through to false, so the WebView handles
                        // them itself.
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i)
                        return true
                    }
                }
                return false
            }
        }
        // The body is inserted unescaped inside a page that links the stylesheet bundled in the
        // app's assets.
        val htmlStr = String.format(
            "<HTML><HEAD><LINK href='%s' type='text/css' rel='stylesheet'/></HEAD><body>%s</body></HTML>",
            "file:///android_asset/help_center_article_style.css",
            articleDetail.body
        )
        // Relative links and images in the body resolve against the base URL from the string
        // resource.
        webViewContent?.loadDataWithBaseURL(getString(R.string.zendesk_url), htmlStr, "text/html", "UTF-8", null)
    }

    private fun sendVote(vote: String) {
        // Each tap registers a new observer on the value voteArticle returns for this article id.
        selfhelpViewModel.voteArticle(intent.getStringExtra("ARTICLE_ID"), vote).observe(this, Observer {res ->
            when(res) {
                is Resource.Loading -> { sharedActionHelper.setLoading(res.forced) }
                is Resource.Failure -> {
                    handleError(res.throwable) {
                        Toast.makeText(this, "Gagal mengirim Voting", Toast.LENGTH_SHORT).show()
                    }
                }
                is Resource.Success -> {
                    // The success screen opens on top of this activity, which stays in the back
                    // stack.
                    startActivity(navigator.voteSuccess(this@SelfhelpArticleActivity))
                }
            }
        })
    }
}
