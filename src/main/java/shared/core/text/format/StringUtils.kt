package shared.core.text.format

import app.core.helper.text.initial

object StringUtils {
    /** A name's initials, for an avatar. */
    fun format(name: String) = name.initial()
}
