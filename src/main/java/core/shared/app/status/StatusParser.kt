package core.shared.app.status

import core.common.presentation.status.StatusMapper.getBackgroundRes
import core.common.presentation.status.StatusMapper.getTextRes

/** An order's state as its label and its badge's background. */
object StatusParser {
    fun parseStatusString(status: String): Int = status.getTextRes()

    fun parseStatusColor(status: String): Int = status.getBackgroundRes()
}
