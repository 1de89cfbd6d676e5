package shared.common.app.pos.data.entity

/**
 * A unit an item may be sold in.
 */
class PosItemOption(val id: Int = 0, val name: String = "", var isSelected: Boolean = false)
