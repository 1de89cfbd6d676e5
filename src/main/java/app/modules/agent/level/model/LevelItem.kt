package app.modules.agent.level.model

/**
 * One agent level the agent can go to: its key ("premium" or "superpremium"), the price of the
 * upgrade as the server words it (blank or not in rupiah when it can't be bought now) and what it is.
 */
class LevelItem(private val level: String = "", private val price: String = "", private val description: String = "") {
    fun key() = level
    fun price() = price
    fun description() = description
}
