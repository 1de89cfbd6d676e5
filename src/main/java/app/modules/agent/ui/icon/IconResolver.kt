package app.modules.agent.ui.icon

import com.ixrozo.android.R

/**
 * The drawable of a reward's icon name; "<name>_white" is its light version, for a dark step.
 */
object IconResolver {
    fun resourceId(name: String): Int = when (name.removeSuffix("_white")) {
        "balance" -> if (name.endsWith("_white")) R.drawable.ic_reward_balance_white else R.drawable.ic_reward_balance
        else -> if (name.endsWith("_white")) R.drawable.ic_reward_gift_white else R.drawable.ic_reward_gift
    }
}
