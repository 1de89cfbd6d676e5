package com.ixrozo.android.recharge.card.model

/** A card row: its [name] and [description]; a tap hands [id] to [onClick]. */
class CardItem(val id: String, val name: String, val description: String, val onClick: (String) -> Unit)
