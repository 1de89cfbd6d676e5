package com.ixrozo.android.selfhelp.model

/**
 * A help ticket about an order, as the request form sends it.
 */
data class TicketRequest(
    val subject: String,
    val comment: String,
    val orderId: String,
    val productType: String,
    val paymentCode: String
)

/**
 * A reply to a ticket, with the tokens of the files uploaded for it.
 */
data class TicketComment(val body: String, val uploads: List<String> = emptyList())

data class RatingRequest(val ticketId: String, val rating: String, val comment: String)

/**
 * An uploaded file, as POST v2/selfhelp/uploads answers; its token goes with the reply.
 */
data class UploadedAttachment(val upload: Upload? = null) {
    data class Upload(val token: String)
}

data class TicketDetail(val ticket: Ticket, val comments: List<Comment>? = null) {

    data class Ticket(
        val id: String,
        val subject: String,
        val orderId: String,
        val createdAt: String,
        val status: String,
        val requesterId: String,
        val customFields: List<Field>? = null
    )

    data class Field(val id: String, val value: String)

    data class Comment(
        val isPublic: Boolean,
        val createdAt: Time,
        val htmlBody: String,
        val authorId: String,
        val attachments: List<Attachment>? = null
    )

    /** A moment as milliseconds since the epoch. */
    data class Time(val millis: Long)

    data class Attachment(val contentType: String, val contentUrl: String, val fileName: String)
}
