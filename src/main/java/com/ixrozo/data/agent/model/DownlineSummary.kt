package com.ixrozo.data.agent.model

import app.modules.agent.premium.model.AgentCounts
import app.modules.agent.premium.model.CommissionSummary

/**
 * The premium agent's commissions and the premium agents it referred.
 */
data class DownlineSummary(val commission: CommissionSummary = CommissionSummary(), val agents: AgentCounts = AgentCounts())
