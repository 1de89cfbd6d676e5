package app.shared.common.time

import org.joda.time.DateTime

/** The server's time [text] (ISO 8601, with its offset). */
fun parseDateTime(text: String): DateTime = DateTime.parse(text)
