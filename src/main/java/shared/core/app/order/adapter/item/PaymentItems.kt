package shared.core.app.order.adapter.item

import com.ixrozo.android.base.presentation.item.MetaItem

/** A heading. */
class TitleItem(val title: String) : MetaItem

/** What is to be paid, with a link to its breakdown. */
class AmountItem(val amount: Double, val detail: String, val onClick: () -> Unit) : MetaItem

/** The way to pay with its steps, and a link to them in full when [details]'s first is true. */
class InstructionItem(val title: String, val instructions: List<String>, val help: String, val details: Pair<Boolean, () -> Unit>) : MetaItem

/** The button that leaves the screen. */
class ButtonItem(val onClick: () -> Unit) : MetaItem
