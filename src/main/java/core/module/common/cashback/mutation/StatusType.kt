package core.module.common.cashback.mutation

/**
 * The state of a cashback, as the server names it.
 */
enum class StatusType(val value: String) {
    PENDING("pending"), SENT("sent"), CANCELLED("cancelled");

    companion object {
        fun from(value: String): StatusType = values().first { it.value == value }
    }
}
