package com.ixrozo.data.agent.model

import app.core.feature.data.model.PrizeItem

/**
 * The premium rewards, each offered as a prize ([item]) or as balance.
 */
data class PrizeList(val rewards: List<Reward> = emptyList()) {
    data class Reward(val item: PrizeItem, val balance: PrizeItem)
}
