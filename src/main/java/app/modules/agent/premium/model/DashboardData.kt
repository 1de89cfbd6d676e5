package app.modules.agent.premium.model

import app.core.feature.data.model.PrizeItem
import com.ixrozo.design.component.step.StepContent

/** The commissions earned, in rupiah: in all, as bonus, and not yet paid. */
data class CommissionSummary(val total: Double = 0.0, val bonus: Double = 0.0, val pending: Double = 0.0)

/** The premium agents referred: in all, not yet active, active, and still needed for the next reward. */
data class AgentCounts(val total: Int = 0, val ongoing: Int = 0, val achieved: Int = 0, val next: Int = 0)

/** The premium dashboard: commissions, referred agents and the rewards, each a prize or its balance. */
data class DashboardData(val commission: CommissionSummary, val agentCounts: AgentCounts, val rewards: List<Pair<PrizeItem, PrizeItem>>)

/** One reward on the timeline. */
data class StepItem(val content: StepContent, val isLast: Boolean, val isFirst: Boolean)
