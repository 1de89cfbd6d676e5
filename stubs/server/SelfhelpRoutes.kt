/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the help center. Its
 * categories, sections and articles come from stubs/server/seed-selfhelp.json; the votes that each
 * agent casts are kept in memory from start() on. Answers are computed from both.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request
import stubs.server.StubServer.badRequest
import stubs.server.StubServer.invalid
import stubs.server.StubServer.session
import stubs.server.StubServer.text

internal object SelfhelpRoutes : StubServer.StubArea {

    class Section(val id: String = "", val title: String = "", val subtitle: String = "", val deepLink: Boolean = false)
    class Category(val id: String = "", val title: String = "", val sections: List<Section> = emptyList())
    class Article(val id: String = "", val sectionId: String = "", val title: String = "", val labels: List<String> = emptyList(), val body: String = "")
    class Vote(val articleId: String, val vote: String, val feedback: String)

    class Notification(
        val id: Int = 0, val title: String = "", val caption: String = "", val imageUrl: String = "", val content: String = "",
        val detailContent: String = "", val actionParams: Map<String, String> = emptyMap(), val createdAt: String = "", var isRead: Boolean = false,
    )
    class Comment(val authorId: String = "", val htmlBody: String = "", val createdAt: String = "", val uploads: List<String> = emptyList())
    class Ticket(
        val id: String = "", val subject: String = "", val orderId: String = "", var status: String = "", val createdAt: String = "",
        var updatedAt: String = "", val comments: MutableList<Comment> = mutableListOf(), var rating: String? = null,
    )
    class Inbox(val notifications: List<Notification> = emptyList(), val tickets: MutableList<Ticket> = mutableListOf())

    private class Seed(
        val categories: List<Category> = emptyList(), val articles: List<Article> = emptyList(),
        val complaints: Map<String, List<String>> = emptyMap(), val inbox: MutableMap<String, Inbox> = mutableMapOf(),
    )

    private var seed = Seed()
    private val votes = mutableMapOf<String, MutableList<Vote>>() // userId -> the votes cast
    private val tokens = mutableMapOf<String, String>() // userId -> the device's push token
    private val uploads = mutableMapOf<String, Pair<String, String>>() // upload token -> (userId, file name)

    /** The votes that [phone]'s agent has cast, oldest first. */
    fun votes(phone: String): List<Vote> = votes[StubServer.user(phone).userId].orEmpty()

    /** The push token that [phone]'s agent's device sent last. */
    fun deviceToken(phone: String): String? = tokens[StubServer.user(phone).userId]

    override fun reset() {
        seed = StubServer.seedFile("seed-selfhelp.json", Seed::class.java)
        votes.clear()
        tokens.clear()
        uploads.clear()
    }

    override val routes: Map<String, (Request) -> Any> = mapOf(
        "GET v2/selfhelp/articles" to ::articles,
        "GET v2/selfhelp/articles/{id}" to ::article,
        "GET v2/selfhelp/categories" to ::categories,
        "GET v2/selfhelp/categories/{sectionId}" to ::questions,
        "GET v2/selfhelp/votes" to ::voteStatus,
        "POST v2/selfhelp/votes" to ::vote,
        "GET v1/me/notifications" to ::notifications,
        "GET v1/me/notifications/{id}" to ::notification,
        "POST v1/me/devices" to ::device,
        "GET v2/selfhelp/tickets" to ::tickets,
        "POST v2/selfhelp/tickets" to ::createTicket,
        "GET v2/selfhelp/complaints/{code}" to ::complaints,
        "GET v2/selfhelp/tickets/{id}" to ::ticket,
        "POST v2/selfhelp/tickets/{id}" to ::reply,
        "POST v2/selfhelp/ratings" to ::rate,
        "POST v2/selfhelp/uploads" to ::upload,
    )

    private fun list(articles: List<Article>) = mapOf("articles" to articles.map { mapOf("id" to it.id, "title" to it.title) })

    private fun find(id: String) = seed.articles.find { it.id == id } ?: throw Failure(404, "NotFoundError", "Artikel tidak ditemukan")

    // GET v2/selfhelp/articles?label_names=L | ?query=Q  the articles with the label, or whose title or text holds every word
    private fun articles(request: Request): Any {
        session(request)
        request.query["label_names"]?.let { label -> return list(seed.articles.filter { label in it.labels }) }
        val words = request.query["query"]?.trim()?.lowercase()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }
        if (words.isNullOrEmpty()) throw badRequest()
        return list(seed.articles.filter { article -> words.all { article.title.lowercase().contains(it) || article.body.lowercase().contains(it) } })
    }

    // GET v2/selfhelp/articles/{id}
    private fun article(request: Request): Any {
        session(request)
        val article = find(request.path.getValue("id"))
        return mapOf("id" to article.id, "title" to article.title, "labels" to article.labels, "parentId" to article.sectionId, "body" to article.body)
    }

    // GET v2/selfhelp/categories  each category with its sections as rows
    private fun categories(request: Request): Any {
        session(request)
        return seed.categories.map { category ->
            mapOf("id" to category.id, "name" to category.title, "title" to category.title, "articles" to category.sections.map {
                mapOf(
                    "id" to it.id, "categoryId" to category.id, "sectionId" to it.id, "questionId" to it.id, "title" to it.title,
                    "subtitle" to it.subtitle, "slug" to it.title, "type" to it.id, "body" to "", "url" to "",
                    "deepLink" to it.deepLink, "isPinned" to false,
                )
            })
        }
    }

    // GET v2/selfhelp/categories/{sectionId}?label_names=L  the section's articles with the label
    private fun questions(request: Request): Any {
        session(request)
        val sectionId = request.path.getValue("sectionId")
        if (seed.categories.none { category -> category.sections.any { it.id == sectionId } }) throw Failure(404, "NotFoundError", "Bagian tidak ditemukan")
        val label = request.query["label_names"]
        return list(seed.articles.filter { it.sectionId == sectionId && (label == null || label in it.labels) })
    }

    // GET v2/selfhelp/votes  the articles this agent voted on
    private fun voteStatus(request: Request): Any =
        mapOf("content" to votes[session(request).userId].orEmpty().map { it.articleId }.distinct().map { mapOf("type" to "Article", "id" to it) })

    // POST v2/selfhelp/votes {"articleId", "vote": "up"|"down", "feedback"}  one vote an article
    private fun vote(request: Request): Any {
        val user = session(request)
        val body = request.fields ?: throw badRequest()
        val article = find(body.text("articleId").orEmpty())
        val vote = body.text("vote")
        if (vote != "up" && vote != "down") throw invalid(mapOf("vote" to "Pilih up atau down"))
        val feedback = body.text("feedback").orEmpty().trim()
        if (feedback.length > 500) throw invalid(mapOf("feedback" to "Masukan paling banyak 500 karakter"))
        val cast = votes.getOrPut(user.userId) { mutableListOf() }
        if (cast.any { it.articleId == article.id }) throw Failure(422, "ValidationError", "Anda sudah memberi penilaian untuk artikel ini")
        cast += Vote(article.id, vote, feedback)
        return emptyMap<String, Any>()
    }

    private fun inbox(request: Request): Inbox = seed.inbox.getOrPut(session(request).phone) { Inbox() }

    // GET v1/me/notifications  newest first, with the count of unread ones
    private fun notifications(request: Request): Any {
        val list = inbox(request).notifications.sortedByDescending { it.createdAt }
        return mapOf("notifications" to list.map { mapOf("id" to it.id, "title" to it.title, "caption" to it.caption, "createdAt" to it.createdAt, "isRead" to it.isRead) },
            "unread" to list.count { !it.isRead })
    }

    // GET v1/me/notifications/{id}  the notification in full; reading it marks it read
    private fun notification(request: Request): Any {
        val id = request.path.getValue("id").toIntOrNull()
        val notification = inbox(request).notifications.find { it.id == id } ?: throw Failure(404, "NotFoundError", "Notifikasi tidak ditemukan")
        notification.isRead = true
        return notification
    }

    // POST v1/me/devices {"token"}
    private fun device(request: Request): Any {
        val user = session(request)
        val token = request.fields?.text("token")?.trim()
        if (token.isNullOrEmpty()) throw invalid(mapOf("token" to "Token wajib diisi"))
        tokens[user.userId] = token
        return emptyMap<String, Any>()
    }

    // GET v2/selfhelp/tickets?sort_order=desc|asc  by last update
    private fun tickets(request: Request): Any {
        val tickets = inbox(request).tickets.sortedBy { it.updatedAt }
        return mapOf("tickets" to (if (request.query["sort_order"] == "asc") tickets else tickets.reversed())
            .map { mapOf("id" to it.id, "subject" to it.subject, "status" to it.status, "updatedAt" to it.updatedAt) })
    }

    // GET v2/selfhelp/complaints/{code}  the problems known for the product type (a section's id)
    private fun complaints(request: Request): Any {
        session(request)
        return seed.complaints[request.path["code"]] ?: throw Failure(404, "NotFoundError", "Kategori tidak ditemukan")
    }

    // POST v2/selfhelp/tickets {"subject", "comment", "orderId", "productType", "paymentCode"}  a new ticket about one of the agent's orders
    private fun createTicket(request: Request): Any {
        val user = session(request)
        val body = request.fields ?: throw badRequest()
        val subject = body.text("subject").orEmpty().trim()
        val comment = body.text("comment").orEmpty().trim()
        if (subject.isEmpty() || comment.isEmpty()) throw Failure(422, "ValidationError", "Ceritakan masalah Anda", mapOf("comment" to "Wajib diisi"))
        val orderId = body.text("orderId").orEmpty()
        if (orderId.isNotEmpty() && OrderRoutes.ordersOf(user).none { it.id == orderId }) throw Failure(404, "NotFoundError", "Pesanan tidak ditemukan")
        val tickets = inbox(request).tickets
        val time = now()
        val id = ((seed.inbox.values.flatMap { it.tickets }.maxOfOrNull { it.id.toIntOrNull() ?: 0 } ?: 5000) + 1).toString()
        tickets += Ticket(id, subject, orderId, "new", time, time, mutableListOf(Comment(user.userId, "<p>" + comment.replace("&", "&amp;").replace("<", "&lt;") + "</p>", time)))
        return emptyMap<String, Any>()
    }

    /** The tickets of [phone]'s agent, as kept. */
    fun tickets(phone: String): List<Ticket> = seed.inbox[phone]?.tickets.orEmpty()

    /** The ticket [id] of this session's agent. */
    fun ticket(phone: String, id: String): Ticket? = seed.inbox[phone]?.tickets?.find { it.id == id }

    private fun findTicket(request: Request, id: String?) =
        inbox(request).tickets.find { it.id == id } ?: throw Failure(404, "NotFoundError", "Tiket tidak ditemukan")

    private fun millis(time: String) = java.time.LocalDateTime.parse(time).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun now() = java.time.LocalDateTime.now().withNano(0).toString()

    // GET v2/selfhelp/tickets/{id}  the ticket with its comments, oldest first
    private fun ticket(request: Request): Any {
        val user = session(request)
        val ticket = findTicket(request, request.path["id"])
        val host = "http://" + request.headers.getFirst("Host")
        return mapOf(
            "ticket" to mapOf(
                "id" to ticket.id, "subject" to ticket.subject, "orderId" to ticket.orderId, "createdAt" to ticket.createdAt,
                "status" to ticket.status, "requesterId" to user.userId,
                "customFields" to listOf(mapOf("id" to "satisfaction_rating", "value" to (ticket.rating ?: "null"))),
            ),
            "comments" to ticket.comments.map { comment ->
                mapOf("isPublic" to true, "createdAt" to mapOf("millis" to millis(comment.createdAt)), "htmlBody" to comment.htmlBody,
                    "authorId" to comment.authorId, "attachments" to comment.uploads.map { token ->
                        val name = uploads[token]?.second.orEmpty()
                        val image = name.substringAfterLast('.').lowercase() in setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
                        mapOf("contentType" to if (image) "image/*" else "application/octet-stream", "contentUrl" to "$host/uploads/$token/$name", "fileName" to name)
                    })
            },
        )
    }

    // POST v2/selfhelp/tickets/{id} {"body", "uploads": [token]}  the agent's reply; the ticket opens again
    private fun reply(request: Request): Any {
        val user = session(request)
        val ticket = findTicket(request, request.path["id"])
        val body = request.fields ?: throw badRequest()
        val text = body.text("body").orEmpty().trim()
        if (text.isEmpty()) throw invalid(mapOf("body" to "Balasan wajib diisi"))
        if (ticket.status == "solved" || ticket.status == "closed") throw Failure(422, "ValidationError", "Tiket sudah selesai")
        val given = body.getAsJsonArray("uploads")?.map { it.asString }.orEmpty()
        if (given.any { uploads[it]?.first != user.userId }) throw invalid(mapOf("uploads" to "Berkas tidak ditemukan"))
        val time = now()
        ticket.comments += Comment(user.userId, "<p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p>", time, given)
        ticket.status = "open"
        ticket.updatedAt = time
        return emptyMap<String, Any>()
    }

    // POST v2/selfhelp/ratings {"ticketId", "rating": "good"|"bad", "comment"}  once, for a solved ticket
    private fun rate(request: Request): Any {
        val body = request.fields ?: throw badRequest()
        val ticket = findTicket(request, body.text("ticketId"))
        val rating = body.text("rating")
        if (rating != "good" && rating != "bad") throw invalid(mapOf("rating" to "Pilih good atau bad"))
        if (ticket.status != "solved" || ticket.rating != null) throw Failure(422, "ValidationError", "Tiket ini tidak dapat dinilai")
        ticket.rating = rating
        return emptyMap<String, Any>()
    }

    // POST v2/selfhelp/uploads?filename=NAME (the file's bytes)  a token for the reply that carries it
    private fun upload(request: Request): Any {
        val user = session(request)
        val name = request.query["filename"]?.trim()
        if (name.isNullOrEmpty() || (request.fields?.get("size")?.asInt ?: 0) == 0) throw badRequest()
        val token = StubServer.newToken().take(24)
        uploads[token] = user.userId to name
        return mapOf("upload" to mapOf("token" to token))
    }
}
