package stubs.server

import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home's side of the backend: the app config (the upgrade offer for the version that asks,
 * and the popups the server wants shown, by scene), the popup click reports and the page views
 * the app reports to its reporting host (a test points that host here). Starts from
 * stubs/server/data/home.json; a test may change the popups or the latest version.
 */
class HomeArea(server: BackendServer) : BackendArea(server) {
    private val data = JSONObject(File("stubs/server/data/home.json").readText())

    /** The version on offer: versionCode, versionName, title, content, apkUrl, forceBelow. */
    var latestVersion: JSONObject = data.getJSONObject("latestVersion")

    /** Scene name to popup; every config answer carries them. */
    val popWindows: MutableMap<String, JSONObject> = data.getJSONObject("popWindows").let { pops ->
        ConcurrentHashMap(pops.keys().asSequence().associateWith { pops.getJSONObject(it) })
    }

    /** The page views reported to the reporting host, as "eventType:msg:contentData". */
    val uvReports = CopyOnWriteArrayList<String>()

    /** The popup clicks reported, as "uid:popId:activityId". */
    val popReports = CopyOnWriteArrayList<String>()

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/config/appConfig" to { request -> configFor(request) },
        "/log/reportPoint.json" to { request ->
            uvReports += listOf("eventType", "msg", "contentData").joinToString(":") { request.params[it] ?: "" }
            JSONObject()
        },
        "/api/feihua/v1/pop/report" to { request ->
            popReports += listOf("uid", "popId", "activityId").joinToString(":") { request.params[it] ?: "" }
            JSONObject()
        }
    )

    /**
     * An app older than the latest version is offered it (updateType 1); one older than
     * forceBelow must take it (type 1, no way past the dialog). The apk's path is on this server.
     */
    private fun configFor(request: BackendServer.Request): JSONObject {
        val version = request.params["appVerint"]?.toIntOrNull() ?: 0
        val latest = latestVersion
        val behind = version in 1 until latest.getInt("versionCode")
        val offer = JSONObject()
            .put("versionName", latest.getString("versionName"))
            .put("title", latest.getString("title"))
            .put("content", latest.getString("content"))
            .put("apkUrl", server.url + latest.getString("apkUrl"))
            .put("needUpdate", if (behind) 1 else 0)
            .put("updateType", if (behind) 1 else 0)
            .put("type", if (behind && version < latest.getInt("forceBelow")) 1 else 0)
        val pops = JSONObject()
        popWindows.forEach { (scene, pop) -> pops.put(scene, pop) }
        return JSONObject().put("data", offer).put("popWindows", pops)
    }
}
