package com.ixrozo.data.agent.model

import app.modules.agent.level.model.LevelItem

/**
 * The levels of the agent's journey, from the next one up.
 */
data class AgentLevelOnboarding(val levels: List<LevelItem> = emptyList())
