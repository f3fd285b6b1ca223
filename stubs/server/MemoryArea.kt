package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The memory review (CourseApi's memory calls and WhiteApi): the cards of stubs/server/data/memory.json
 * are every user's learned cards; today's task is the first `todayCount` of them until the user
 * swaps cards (memory/report, a card learned for a card of today's). A test marks today's task
 * done (`finishToday`, as the game's own report would): the next list says the box opens for the
 * first time today, and the stone count then gives `stonesPerCard` stones per card of the task,
 * added to the user's magic stones. White-list users (`addWhiteUser`) get every card from
 * listForWhiteUser; others are refused. Each card's bundle is a course package of
 * [CoursePackages] (stubs/server/data/course/memory_<id>); `breakBundle(id)` makes a card name a
 * bundle that is not there. A user put in recite mode (`reciteMode`) is told boxOpenState 4, for which
 * the review screen starts the review recite instead of the game.
 */
class MemoryArea(server: BackendServer, dataFile: File = File("stubs/server/data/memory.json")) : BackendArea(server) {
    private val data = JSONObject(dataFile.readText())
    private val cards = data.getJSONArray("cards").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    private val todayCount = data.getInt("todayCount")
    private val stonesPerCard = data.getInt("stonesPerCard")

    /** The file host of the cards' bundles, started with the area. */
    val packages: CoursePackages = CoursePackages().start()

    private val today = ConcurrentHashMap<String, List<Int>>()
    private val finished = ConcurrentHashMap.newKeySet<String>()
    private val boxShown = ConcurrentHashMap.newKeySet<String>()
    private val stones = ConcurrentHashMap<String, Int>()
    private val whiteUsers = ConcurrentHashMap.newKeySet<String>()
    private val broken = ConcurrentHashMap.newKeySet<Int>()
    private val reciters = ConcurrentHashMap.newKeySet<String>()
    private val unrecommended = ConcurrentHashMap.newKeySet<String>()

    /** The card choices users reported, in order (uid to ids). */
    val reports = CopyOnWriteArrayList<Pair<String, List<Int>>>()

    fun finishToday(uid: String) { finished += uid }

    fun addWhiteUser(uid: String) { whiteUsers += uid }

    fun breakBundle(cardId: Int) { broken += cardId }

    fun reciteMode(uid: String) { reciters += uid }

    /** The levels' list of [uid] comes with no recommended lesson. */
    fun noRecommend(uid: String) { unrecommended += uid }

    fun bundleUrl(cardId: Int): String =
        packages.packageUrl(if (cardId in broken) "memory_${cardId}_missing" else "memory_$cardId")

    fun todayOf(uid: String): List<Int> = today[uid] ?: cards.take(todayCount).map { it.getInt("id") }

    private fun card(json: JSONObject) = JSONObject(json.toString())
        .put("resourceUrl", bundleUrl(json.getInt("id")))
        .put("imageUrl", "")

    private fun uid(request: BackendServer.Request): String =
        request.params["uid"]?.takeIf { it.isNotEmpty() } ?: throw BackendServer.Error("E0003", "no uid")

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/memory/list" to { request ->
            val uid = uid(request)
            val ids = todayOf(uid)
            val firstOpen = uid in finished && boxShown.add(uid)
            JSONObject()
                .put("cardList", JSONArray(ids.map { id -> card(cards.first { it.getInt("id") == id }) }))
                .put("otherCardList", JSONArray(cards.filter { it.getInt("id") !in ids }.map { card(it) }))
                .put("magicStoneNum", stones[uid] ?: 0)
                .put("boxOpenState", if (uid in reciters) 4 else if (uid in finished) 1 else 0)
                .put("isFirstOpenToday", firstOpen)
                .put("courseTableLevelId", data.getInt("courseTableLevelId"))
        },
        "/api/feihua/v1/memory/listWithLevel" to { request ->
            val uid = uid(request)
            val levels = data.getJSONArray("levels").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            val first = cards.first()
            JSONObject()
                .put("levelList", JSONArray(levels.map { level ->
                    JSONObject(level.toString()).put("cards", JSONArray(cards.filter { it.getInt("level") == level.getInt("level") }.map { card(it) }))
                }))
                .put("recommend", if (uid in unrecommended) null else JSONObject().put("level", first.getInt("level")).put("lessonId", first.getInt("lessonId"))
                    .put("courseName", first.getString("courseName")))
        },
        "/api/feihua/v1/memory/report" to { request ->
            val uid = uid(request)
            val ids = request.params["curDayChoice"].orEmpty().split(",").filter { it.isNotBlank() }.map { it.trim().toInt() }
            if (ids.size != todayCount || ids.any { id -> cards.none { it.getInt("id") == id } }) {
                throw BackendServer.Error("E0001", "bad choice ${request.params["curDayChoice"]}")
            }
            today[uid] = ids
            reports += uid to ids
            null
        },
        "/api/feihua/v1/memory/getCurStoneVal" to { request ->
            val uid = uid(request)
            val got = if (uid in finished) stonesPerCard * todayOf(uid).size else 0
            stones.merge(uid, got, Int::plus)
            JSONObject().put("stoneVal", got)
        },
        "/api/feihua/v1/memory/listForWhiteUser" to { request ->
            val uid = uid(request)
            if (uid !in whiteUsers) throw BackendServer.Error("E0002", "not a white-list user")
            JSONArray(cards.map { card(it) })
        },
    )
}
