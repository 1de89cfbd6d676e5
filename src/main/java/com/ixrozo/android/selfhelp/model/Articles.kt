package com.ixrozo.android.selfhelp.model

/**
 * Articles as the help center lists them: the FAQ, a search's results, a section's questions.
 */
data class ArticleList(val articles: List<SearchArticle> = emptyList())

data class SearchArticle(val id: String, val title: String)

/**
 * A row of a list of articles; a tap runs [onClick].
 */
data class ArticleItem(val id: String, val title: String, val onClick: () -> Unit)

/**
 * A section of the help center with its articles, as GET v2/selfhelp/categories gives it.
 */
data class SupportCategory(val id: String, val name: String, val title: String, val articles: List<SupportArticle> = emptyList())

data class SupportArticle(
    val id: String,
    val categoryId: String,
    val sectionId: String,
    val questionId: String,
    val title: String,
    val subtitle: String,
    val slug: String,
    val type: String,
    val body: String,
    val url: String,
    val deepLink: Boolean = false,
    val isPinned: Boolean = false
)

/**
 * An option of a group of the help center: the article screen builds it from a section's articles
 * (a contact subject), the category list from its rows (with [onClick]).
 */
data class ArticleOption(
    val id: String,
    val categoryId: String,
    val title: String,
    val sectionId: String,
    val deepLink: Boolean,
    val body: String,
    val url: String,
    val subtitle: String = "",
    val slug: String = "",
    val type: String = "",
    val isPinned: Boolean = false,
    val onClick: () -> Unit = {}
) {
    constructor(id: String, title: String, subtitle: String, slug: String, url: String, type: String, isPinned: Boolean, onClick: () -> Unit) :
        this(id, "", title, "", false, "", url, subtitle, slug, type, isPinned, onClick)
}

data class CategoryGroup(val title: String, val options: List<ArticleOption>)

/**
 * The articles the agent already voted on.
 */
data class VotingStatus(val content: List<Vote>? = null) {
    data class Vote(val type: String, val id: String)
}

data class VoteRequest(val articleId: String, val vote: String, val feedback: String = "")
