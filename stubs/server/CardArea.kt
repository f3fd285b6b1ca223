package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Poem cards and achievements (the app's CardApi): each user's cards in the groups of
 * stubs/server/data/cards.json, each 0 not collected, 1 collected, 2 activated; the title reached
 * (level 0 to 5) from the activated cards and the counts the data file sets for each title. A
 * user has no card until the test collects or activates one, as finishing a lesson would. The
 * card pictures are small PNGs of the share area's media server.
 */
class CardArea(server: BackendServer, dataFile: File = File("stubs/server/data/cards.json")) : BackendArea(server) {
    private val data = JSONObject(dataFile.readText())
    private val titles = data.getJSONArray("titles").let { list -> (0 until list.length()).map { list.getInt(it) } }
    private val groups = data.getJSONArray("groups").let { list ->
        (0 until list.length()).map { g -> list.getJSONArray(g).let { cards -> (0 until cards.length()).map { cards.getJSONObject(it) } } }
    }

    /** Card id to state, per user. */
    private val states = ConcurrentHashMap<String, MutableMap<Int, Int>>()

    /** The card each user got last. */
    private val lastCard = ConcurrentHashMap<String, Int>()

    /** Users who tapped the achievement popup, in order. */
    val popBoxClicks = CopyOnWriteArrayList<String>()

    fun collect(uid: String, cardId: Int) = setState(uid, cardId, 1)

    fun activate(uid: String, cardId: Int) = setState(uid, cardId, 2)

    private fun setState(uid: String, cardId: Int, state: Int) {
        require(groups.flatten().any { it.getInt("id") == cardId }) { "no card $cardId" }
        states.getOrPut(uid) { ConcurrentHashMap() }[cardId] = state
        lastCard[uid] = cardId
    }

    /** Level reached, cards activated and cards the next title needs (the last title's at the top). */
    private fun achievement(uid: String): Triple<Int, Int, Int> {
        val active = states[uid].orEmpty().values.count { it == 2 }
        val level = titles.indexOfLast { it <= active }
        return Triple(level, active, titles[minOf(level + 1, titles.size - 1)])
    }

    private fun uid(request: BackendServer.Request): String =
        request.params["uid"]?.takeIf { it.isNotEmpty() } ?: throw BackendServer.Error("E0003", "no uid")

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/user/achieve/info" to { request ->
            val (level, current, total) = achievement(uid(request))
            JSONObject().put("level", level).put("current", current).put("total", total)
        },
        "/api/feihua/v1/user/achieve/view" to { request ->
            val uid = uid(request)
            val (level, current, total) = achievement(uid)
            val mine = states[uid].orEmpty()
            JSONObject()
                .put("badge", JSONObject().put("level", level).put("current", current).put("total", total)
                    .put("progress", if (total == 0) 100 else minOf(100, current * 100 / total)))
                .put("curPoemId", lastCard[uid] ?: 0)
                .put("groups", JSONArray(groups.map { cards ->
                    JSONObject().put("cards", JSONArray(cards.map { card ->
                        val state = mine[card.getInt("id")] ?: 0
                        JSONObject().put("id", card.getInt("id")).put("name", card.getString("name"))
                            .put("status", state).put("type", state).put("cardUrl", server.area<ShareArea>().picture("card", card.getInt("id")))
                            .put("curPoemId", card.getInt("id"))
                    }))
                }))
        },
        "/api/feihua/v1/user/achieve/popBox/click" to { request ->
            popBoxClicks += uid(request)
            null
        },
    )
}
