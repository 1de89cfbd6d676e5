package shared.data.entity.notification.model

/**
 * The agent's help tickets, newest first.
 */
data class TicketListResponse(val tickets: List<Ticket> = emptyList()) {

    data class Ticket(val id: String, val subject: String, val status: String, val updatedAt: String)
}
