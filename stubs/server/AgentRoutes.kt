/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the agent's part. Levels and
 * their pages, the super dashboard (commissions by level, referred agents), from its seed file
 * stubs/server/seed-agent.json: per agent (keyed by phone) its level, referred agents and commissions.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request

internal object AgentRoutes : StubServer.StubArea {
    class Level(val title: String = "", val description: String = "", val benefits: List<String> = emptyList(), val requirements: List<String> = emptyList())
    class Downline(val name: String = "", val phone: String = "", val level: String = "", val status: String = "", val joinedAt: String = "")
    class Commission(val kind: String = "", val level: String = "", val title: String = "", val date: String = "", val amount: Double = 0.0)
    class Agent(
        val level: String = "regular", val downlines: List<Downline> = emptyList(), val commissions: List<Commission> = emptyList(),
        val bonusPerAgent: Double = 0.0, val bonusDescription: String = "",
    )

    private class Seed(val levels: Map<String, Level> = emptyMap(), val agents: Map<String, Agent> = emptyMap())

    private const val PAGE_SIZE = 20
    private var seed = Seed()

    override fun reset() {
        seed = StubServer.seedFile("seed-agent.json", Seed::class.java)
    }

    override val routes: Map<String, (Request) -> Any> = linkedMapOf<String, (Request) -> Any>(
        "GET v1/users/me/journeys/{userLevel}/detail" to ::levelDetail,
        "GET v3/users/me/cashbacks/dashboard" to ::dashboard,
        "GET v3/users/me/cashbacks/referral/total" to { r -> total(r, "referral") },
        "GET v3/users/me/cashbacks/referral" to { r -> commissions(r, "referral") },
        "GET v3/users/me/cashbacks/transaction/total" to { r -> total(r, "transaction") },
        "GET v3/users/me/cashbacks/transaction" to { r -> commissions(r, "transaction") },
        "GET v1/me/downlines" to ::downlines,
        "GET v1/me/downlines/{eligibleStatus}" to ::downlines,
    )

    private fun agent(request: Request): Agent = seed.agents[StubServer.session(request).phone] ?: Agent()

    private fun levelOf(name: String?): Level =
        seed.levels[name] ?: throw Failure(404, "NotFoundError", "Level agen tidak ditemukan")

    // GET v1/users/me/journeys/{userLevel}/detail
    private fun levelDetail(request: Request): Any {
        StubServer.session(request)
        val name = request.path["userLevel"]
        val level = levelOf(name)
        return mapOf("level" to name, "title" to level.title, "description" to level.description,
            "benefits" to level.benefits, "requirements" to level.requirements)
    }

    // GET v3/users/me/cashbacks/dashboard  totals of the agent's commissions, and its referred agents by level
    private fun dashboard(request: Request): Any {
        val agent = agent(request)
        return mapOf(
            "referralCommission" to agent.commissions.filter { it.kind == "referral" }.sumOf { it.amount },
            "transactionCommission" to agent.commissions.filter { it.kind == "transaction" }.sumOf { it.amount },
            // the bonus is earned by each referred agent of a paid level that is active
            "bonus" to agent.bonusPerAgent * agent.downlines.count { it.status == "active" && it.level != "regular" },
            "bonusDescription" to agent.bonusDescription,
            "downlines" to agent.downlines.groupingBy { it.level }.eachCount(),
        )
    }

    private fun commissionsOf(request: Request, kind: String): List<Commission> {
        val level = request.query["userLevel"]
        return agent(request).commissions.filter { it.kind == kind && (level.isNullOrEmpty() || it.level == level) }
    }

    // GET v3/users/me/cashbacks/{kind}/total?userLevel=
    private fun total(request: Request, kind: String): Any =
        commissionsOf(request, kind).let { mapOf("total" to it.sumOf { c -> c.amount }, "count" to it.size) }

    // GET v3/users/me/cashbacks/{kind}?userLevel=&page=
    private fun commissions(request: Request, kind: String): Any =
        page(request, commissionsOf(request, kind).map { mapOf("title" to it.title, "date" to it.date, "amount" to it.amount) })

    // GET v1/me/downlines[/{eligibleStatus}]?userLevel=&page=  the referred agents, of a status ("active" or "passive") if given
    private fun downlines(request: Request): Any {
        val status = request.path["eligibleStatus"]
        if (status != null && status !in setOf("active", "passive")) throw StubServer.badRequest()
        val level = request.query["userLevel"]
        return page(request, agent(request).downlines.filter { (status == null || it.status == status) && (level.isNullOrEmpty() || it.level == level) })
    }

    /** The page of [items] that the request asks for (from 1), with whether more follow. */
    private fun page(request: Request, items: List<Any>): Any {
        val page = request.query["page"]?.toIntOrNull()?.takeIf { it >= 1 } ?: throw StubServer.badRequest()
        val from = (page - 1) * PAGE_SIZE
        return mapOf("items" to items.drop(from).take(PAGE_SIZE), "page" to page, "hasNext" to (items.size > from + PAGE_SIZE))
    }
}
