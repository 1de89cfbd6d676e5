package shared.core.app.status

import core.shared.app.status.StatusParser

/** An order's state as its label and its badge's background. */
object StatusStyles {
    fun labelRes(status: String): Int = StatusParser.parseStatusString(status)

    fun backgroundRes(status: String): Int = StatusParser.parseStatusColor(status)
}
