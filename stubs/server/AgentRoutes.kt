/*
 * Stand-in for the app's back end (stubs/server), not part of the app: the agent's part. Levels and
 * their pages, the super dashboard (commissions by level, referred agents), the shop's settings and
 * the products it lists in the directory, from its seed file stubs/server/seed-agent.json: per agent
 * (keyed by phone) its level, referred agents, commissions, shop and products. Changes are kept in
 * memory until the next start. Upgrades: to premium from regular with the shop's location, to super from
 * premium once the upgrade survey (VerificationRoutes' open form) is sent; the options of the forms' dropdowns.
 * The premium rewards: one for so many active paid agents referred, each claimed once as its prize
 * (sent to the recipient whose form was sent) or as balance.
 */
package stubs.server

import stubs.server.StubServer.Failure
import stubs.server.StubServer.Request

internal object AgentRoutes : StubServer.StubArea {
    class Level(
        val title: String = "", val description: String = "", val benefits: List<String> = emptyList(), val requirements: List<String> = emptyList(),
        val terms: List<String> = emptyList(), val price: String = "",
    )
    class Downline(val name: String = "", val phone: String = "", val level: String = "", val status: String = "", val joinedAt: String = "")
    class Commission(val kind: String = "", val level: String = "", val title: String = "", val date: String = "", val amount: Double = 0.0)
    class Store(
        var isActive: Boolean = false, var storeType: String = "", var operatingHour: String = "", val address: String = "",
        val phone: String = "", var isPhoneActive: Boolean = false, var services: List<String> = emptyList(),
    )
    class Product(val id: Int = 0, var name: String = "")
    class Cashback(val title: String = "", val daysAgo: Long = 0, val amount: Double = 0.0, val status: String = "")
    class Service(val code: String = "", val name: String = "")
    class Prize(val id: Int = 0, val name: String = "", val price: Double = 0.0, val iconType: String = "", val tax: Double = 0.0)
    class Reward(val target: Int = 0, val item: Prize = Prize(), val balance: Prize = Prize())
    class Agent(
        var level: String = "regular", val downlines: List<Downline> = emptyList(), val commissions: List<Commission> = emptyList(),
        val bonusPerAgent: Double = 0.0, val bonusDescription: String = "", val store: Store = Store(),
        val products: MutableList<Product> = mutableListOf(), val cashbacks: List<Cashback> = emptyList(),
        val claimed: MutableList<Int> = mutableListOf(),
    )

    private class Seed(
        val levels: Map<String, Level> = emptyMap(), val agents: Map<String, Agent> = emptyMap(),
        val services: List<Service> = emptyList(), val storeTypes: List<String> = emptyList(),
        val options: Map<String, List<String>> = emptyMap(), val rewards: List<Reward> = emptyList(), val prizeTerms: String = "",
    )

    private const val PAGE_SIZE = 20
    private var seed = Seed()
    private val agents = HashMap<String, Agent>() // phone -> the agent's data as it is now

    override fun reset() {
        seed = StubServer.seedFile("seed-agent.json", Seed::class.java)
        agents.clear()
        agents.putAll(seed.agents)
    }

    override val routes: Map<String, (Request) -> Any> = linkedMapOf<String, (Request) -> Any>(
        "GET v1/users/me/journeys/{userLevel}/detail" to ::levelDetail,
        "GET v1/users/me/journeys" to ::journeys,
        "POST api/v1/users/me/premium" to ::upgradePremium,
        "POST v3/users/me/superPremium" to ::upgradeSuper,
        "GET v1/forms/options/{name}" to ::formOptions,
        "GET v3/users/me/cashbacks/dashboard" to ::dashboard,
        "GET v3/users/me/cashbacks/referral/total" to { r -> total(r, "referral") },
        "GET v3/users/me/cashbacks/referral" to { r -> commissions(r, "referral") },
        "GET v3/users/me/cashbacks/transaction/total" to { r -> total(r, "transaction") },
        "GET v3/users/me/cashbacks/transaction" to { r -> commissions(r, "transaction") },
        "GET v1/me/downlines/summary" to ::downlineSummary,
        "GET v1/me/rewards" to ::rewards,
        "GET v1/prizes/tnc/{prizeId}" to ::prizeTerms,
        "POST v1/prizes/{prizeId}/claim" to ::claimPrize,
        "GET v1/me/downlines" to ::downlines,
        "GET v1/me/downlines/{eligibleStatus}" to ::downlines,
        "GET v1/me/store" to ::store,
        "PATCH v1/me/store" to ::saveStore,
        "GET v3/lookups/agentTypes" to ::storeTypes,
        "GET v1/products" to ::products,
        "POST v1/products" to ::addProduct,
        "PATCH v1/products" to ::renameProduct,
        "DELETE v1/products" to ::deleteProduct,
        "GET v1/cashbacks" to ::cashbacks,
        "GET v1/cashbacks/sum" to ::cashbackSum,
    )

    private fun agent(request: Request): Agent = agents.getOrPut(StubServer.session(request).phone) { Agent() }

    private fun levelOf(name: String?): Level =
        seed.levels[name] ?: throw Failure(404, "NotFoundError", "Level agen tidak ditemukan")

    // GET v1/users/me/journeys/{userLevel}/detail
    private fun levelDetail(request: Request): Any {
        StubServer.session(request)
        val name = request.path["userLevel"]
        val level = levelOf(name)
        return mapOf("level" to name, "title" to level.title, "description" to level.description,
            "benefits" to level.benefits, "requirements" to level.requirements, "terms" to level.terms)
    }

    private val ladder = listOf("regular", "premium", "superpremium")

    // GET v1/users/me/journeys  the paid levels, each with what the agent can do about it now
    private fun journeys(request: Request): Any {
        val rank = ladder.indexOf(agent(request).level)
        return mapOf("levels" to ladder.drop(1).mapIndexed { i, name ->
            val price = when {
                i + 1 == rank -> "Level Anda saat ini"
                i + 1 < rank -> "Sudah tercapai"
                i == rank -> levelOf(name).price
                else -> "Jadi ${levelOf(ladder[i]).title} dulu"
            }
            mapOf("level" to name, "price" to price, "description" to levelOf(name).description)
        })
    }

    /** Moves the agent one level up, from [from] only. */
    private fun upgrade(request: Request, from: String) {
        val agent = agent(request)
        if (agent.level != from) throw Failure(422, "WalletFailedError", "Level Anda tidak dapat diubah ke level ini")
        agent.level = ladder[ladder.indexOf(from) + 1]
    }

    // POST api/v1/users/me/premium {"latitude","longitude"}  where the shop stands, both "" when the device gave none
    private fun upgradePremium(request: Request): Any {
        val body = request.fields ?: throw StubServer.badRequest()
        val at = listOf("latitude", "longitude").map { body.get(it)?.takeUnless { v -> v.isJsonNull }?.asString.orEmpty() }
        if (at.toSet() != setOf("") && at.any { it.toDoubleOrNull() == null }) throw StubServer.badRequest()
        upgrade(request, "regular")
        return emptyMap<String, Any>()
    }

    // POST v3/users/me/superPremium {"surveyCode"}  once the survey's answers are in
    private fun upgradeSuper(request: Request): Any {
        val code = request.fields?.get("surveyCode")?.asString ?: throw StubServer.badRequest()
        if (VerificationRoutes.status(StubServer.session(request), code) == null) throw Failure(422, "WalletFailedError", "Formulir survei belum dikirim")
        upgrade(request, "premium")
        return emptyMap<String, Any>()
    }

    /** The paid agents that [agent] referred, and those of them that are active. */
    private fun paid(agent: Agent) = agent.downlines.filter { it.level != "regular" }.let { it to it.count { d -> d.status == "active" } }

    // GET v1/me/downlines/summary  the commissions and the paid agents referred, and how many more the next reward needs
    private fun downlineSummary(request: Request): Any {
        val agent = agent(request)
        val (paid, active) = paid(agent)
        val next = seed.rewards.map { it.target }.firstOrNull { it > active }?.minus(active) ?: 0
        return mapOf(
            "commission" to mapOf("total" to agent.commissions.sumOf { it.amount }, "bonus" to agent.bonusPerAgent * active,
                "pending" to agent.cashbacks.filter { it.status == "pending" }.sumOf { it.amount }),
            "agents" to mapOf("total" to paid.size, "ongoing" to paid.size - active, "achieved" to active, "next" to next),
        )
    }

    /** Where [agent] stands with each reward: claimed, achieved, the first still ongoing, the rest next. */
    private fun statuses(agent: Agent): List<Pair<Reward, String>> {
        val active = paid(agent).second
        var ongoing = false
        return seed.rewards.map { reward ->
            reward to when {
                reward.item.id in agent.claimed || reward.balance.id in agent.claimed -> "claimed"
                active >= reward.target -> "achieved"
                !ongoing -> "ongoing".also { ongoing = true }
                else -> "next"
            }
        }
    }

    private fun prize(prize: Prize, type: String, reward: Reward, status: String) = mapOf(
        "id" to prize.id, "name" to prize.name, "type" to type, "price" to prize.price,
        "recruitCount" to reward.target, "iconType" to prize.iconType, "status" to status,
    )

    // GET v1/me/rewards  each reward as its prize and as balance
    private fun rewards(request: Request): Any = mapOf("rewards" to statuses(agent(request)).map { (reward, status) ->
        mapOf("item" to prize(reward.item, "item", reward, status), "balance" to prize(reward.balance, "balance", reward, status))
    })

    private fun rewardOf(request: Request): Triple<Reward, String, String> {
        val id = request.path["prizeId"]?.toIntOrNull()
        for ((reward, status) in statuses(agent(request))) {
            if (reward.item.id == id) return Triple(reward, "item", status)
            if (reward.balance.id == id) return Triple(reward, "balance", status)
        }
        throw Failure(404, "NotFoundError", "Hadiah tidak ditemukan")
    }

    // GET v1/prizes/tnc/{prizeId}  the terms, and the tax that a prize (not a balance) costs
    private fun prizeTerms(request: Request): Any {
        val (reward, type) = rewardOf(request)
        return mapOf("content" to seed.prizeTerms, "tax" to if (type == "item") reward.item.tax else 0.0)
    }

    // POST v1/prizes/{prizeId}/claim {"type","recipientCode"}  once the reward is achieved; a prize goes to the recipient sent before
    private fun claimPrize(request: Request): Any {
        val (reward, type, status) = rewardOf(request)
        val body = request.fields ?: throw StubServer.badRequest()
        if (body.get("type")?.asString != type) throw StubServer.badRequest()
        if (status != "achieved") throw Failure(422, "UnprocessableEntityError", if (status == "claimed") "Hadiah sudah diklaim" else "Target hadiah belum tercapai")
        if (type == "item") {
            val code = body.get("recipientCode")?.takeUnless { it.isJsonNull }?.asString
            if (code == null || VerificationRoutes.status(StubServer.session(request), code) == null) throw Failure(422, "UnprocessableEntityError", "Data penerima belum dikirim")
        }
        agent(request).claimed += (if (type == "item") reward.item else reward.balance).id
        return emptyMap<String, Any>()
    }

    /** The options of the forms' dropdown [name], if there is one. */
    fun options(name: String?): List<String>? = seed.options[name]

    // GET v1/forms/options/{name}
    private fun formOptions(request: Request): Any {
        StubServer.session(request)
        val options = options(request.path["name"]) ?: throw Failure(404, "NotFoundError", "Pilihan tidak ditemukan")
        return mapOf("items" to options.mapIndexed { i, name -> mapOf("id" to "${i + 1}", "name" to name) })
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
        val page = pageNumber(request)
        return mapOf("items" to pageOf(page, items), "page" to page, "hasNext" to (items.size > page * PAGE_SIZE))
    }

    private fun pageNumber(request: Request) = request.query["page"]?.toIntOrNull()?.takeIf { it >= 1 } ?: throw StubServer.badRequest()

    private fun pageOf(page: Int, items: List<Any>) = items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)

    // GET v1/me/store  the shop's settings, with every service and whether the shop offers it
    private fun store(request: Request): Any {
        val store = agent(request).store
        return mapOf(
            "isActive" to store.isActive, "storeType" to store.storeType, "operatingHour" to store.operatingHour,
            "address" to store.address, "phone" to store.phone, "isPhoneActive" to store.isPhoneActive,
            "products" to seed.services.map { mapOf("code" to it.code, "name" to it.name, "isActive" to (it.code in store.services)) },
        )
    }

    private val hours = Regex("([01][0-9]|2[0-3]):[0-5][0-9]-([01][0-9]|2[0-3]):[0-5][0-9]")

    // PATCH v1/me/store {"storeType","status","phoneStatus","operatingHour","productIds"}  what is empty stays
    private fun saveStore(request: Request): Any {
        val store = agent(request).store
        val body = request.fields ?: throw StubServer.badRequest()
        val text = { name: String -> body.get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty() }
        val errors = mutableMapOf<String, String>()
        for (name in listOf("status", "phoneStatus")) if (text(name) !in setOf("", "true", "false")) errors[name] = "Nilai tidak valid"
        val hour = text("operatingHour")
        if (hour.isNotEmpty() && (!hours.matches(hour) || hour.substringBefore("-") >= hour.substringAfter("-"))) {
            errors["operatingHour"] = "Jam tutup harus setelah jam buka"
        }
        val services = body.get("productIds")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
        if (services != null && services.any { code -> seed.services.none { it.code == code } }) errors["productIds"] = "Layanan tidak dikenal"
        if (errors.isNotEmpty()) throw Failure(422, "ValidationError", errors.values.first(), errors)
        text("storeType").takeIf { it.isNotBlank() }?.let { store.storeType = it.trim() }
        text("status").takeIf { it.isNotEmpty() }?.let { store.isActive = it == "true" }
        text("phoneStatus").takeIf { it.isNotEmpty() }?.let { store.isPhoneActive = it == "true" }
        if (hour.isNotEmpty()) store.operatingHour = hour
        services?.let { store.services = it }
        return emptyMap<String, Any>()
    }

    // GET v3/lookups/agentTypes
    private fun storeTypes(request: Request): Any {
        StubServer.session(request)
        return mapOf("types" to seed.storeTypes)
    }

    /** The products of the shop that the request names (realm, type, typeId), which must be the user's own. */
    private fun shopProducts(request: Request): MutableList<Product> {
        val user = StubServer.session(request)
        val shop = request.fields?.let { body -> listOf("realm", "type", "typeId").map { body.get(it)?.asString } }
            ?: listOf(request.query["realm"], request.query["type"], request.query["typeId"])
        if (shop != listOf("agent", "store", user.agentId)) throw Failure(403, "ForbiddenError", "Toko tidak dapat diubah")
        return agent(request).products
    }

    private fun productName(request: Request, products: List<Product>, id: Int? = null): String {
        val name = request.fields?.get("name")?.asString?.trim().orEmpty()
        val error = when {
            name.length < 3 -> "Nama produk minimal 3 huruf"
            products.any { it.name.equals(name, ignoreCase = true) && it.id != id } -> "Produk sudah ada"
            else -> return name
        }
        throw Failure(422, "ValidationError", error, mapOf("name" to error))
    }

    // GET v1/products?realm=&type=&typeId=
    private fun products(request: Request): Any = shopProducts(request).map { mapOf("id" to it.id, "name" to it.name) }

    // POST v1/products {"realm","type","typeId","name"}
    private fun addProduct(request: Request): Any {
        val products = shopProducts(request)
        products += Product((products.maxOfOrNull { it.id } ?: 0) + 1, productName(request, products))
        return emptyMap<String, Any>()
    }

    // PATCH v1/products {"realm","type","typeId","id","name"}
    private fun renameProduct(request: Request): Any {
        val products = shopProducts(request)
        val id = request.fields?.get("id")?.asInt
        val product = products.find { it.id == id } ?: throw Failure(404, "NotFoundError", "Produk tidak ditemukan")
        product.name = productName(request, products, id)
        return emptyMap<String, Any>()
    }

    // DELETE v1/products?realm=&type=&typeId=&product=NAME
    private fun deleteProduct(request: Request): Any {
        if (!shopProducts(request).removeIf { it.name == request.query["product"] }) throw Failure(404, "NotFoundError", "Produk tidak ditemukan")
        return emptyMap<String, Any>()
    }

    /** The agent's cashbacks of the status asked for, dated (yyyy-MM-dd) from today, within fromDate..toDate when given. */
    private fun cashbacksOf(request: Request): List<Map<String, Any>> {
        val status = request.query["status"]?.takeIf { it in setOf("pending", "sent", "cancelled") } ?: throw StubServer.badRequest()
        val from = request.query["fromDate"].orEmpty()
        val to = request.query["toDate"].orEmpty()
        return agent(request).cashbacks.filter { it.status == status }
            .map { mapOf("title" to it.title, "date" to java.time.LocalDate.now().minusDays(it.daysAgo).toString(), "amount" to it.amount, "status" to it.status) }
            .filter { (from.isEmpty() || it["date"] as String >= from) && (to.isEmpty() || it["date"] as String <= to) }
    }

    // GET v1/cashbacks?status=&fromDate=&toDate=&page=
    private fun cashbacks(request: Request): Any = pageOf(pageNumber(request), cashbacksOf(request))

    // GET v1/cashbacks/sum?status=&fromDate=&toDate=
    private fun cashbackSum(request: Request): Any = cashbacksOf(request).let { mapOf("total" to it.sumOf { c -> c["amount"] as Double }, "count" to it.size) }
}
