package shared.app.article.data.model

/**
 * An article of the help center: its labels ("masalah" or "informasi") say whether it offers the
 * contact form or the vote; [parentId] is its section.
 */
data class ArticleDetail(val id: String, val title: String, val labels: List<String>, val parentId: String, val body: String)
