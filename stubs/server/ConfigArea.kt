package stubs.server

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The start-up configuration the splash asks for (the app's ConfigApi and CircleRulesRequest):
 * the audit switch, the device report, the splash ad, the device binding and the circle switch
 * rules. Starts from the "config" part of the data file; a test may change the state.
 */
class ConfigArea(server: BackendServer) : BackendArea(server) {
    private val config = server.data.getJSONObject("config")
    private val audit = config.getJSONObject("audit")

    /** Channels whose review version is being checked by their store: they get auditStatus 1. */
    val reviewChannels: MutableSet<String> = audit.getJSONArray("reviewChannels").let { list ->
        (0 until list.length()).map { list.getString(it) }.toMutableSet()
    }
    var reviewVersion = audit.getInt("reviewVersion")
    var envType = audit.getInt("envType")
    var loginLead = audit.getBoolean("loginLead")
    var extra: String = audit.getString("extra")

    /** Each: {"audience": "guest" or "user", "os", "minVersion", "ad": {...}}; none at first. */
    val splashAds = config.getJSONArray("splashAds").let { list ->
        CopyOnWriteArrayList((0 until list.length()).map { list.getJSONObject(it) })
    }

    /** The device info the app reported (decrypted, JSON), in order. */
    val deviceReports = CopyOnWriteArrayList<String>()

    /** Device serial number to the account it was bound to. */
    val deviceBindings = ConcurrentHashMap<String, String>()

    val circleSwitchRules: JSONObject = config.getJSONObject("circleSwitchRules")

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/config/audit" to { request -> auditFor(request) },
        "/api/feihua/v1/config/phoneInfo" to { request ->
            deviceReports += server.area<LoginArea>().decrypt(request.params["deviceinfo"])
            auditFor(request)
        },
        "/api/feihua/v1/config/splashAd" to { request -> splashAdFor(request) },
        "/api/feihua/v1/config/edstarsBind" to { request ->
            val sn = request.params["device_sn"] ?: throw BackendServer.Error("E0003", "no device_sn")
            deviceBindings[sn] = request.params["tal_id"] ?: ""
            JSONObject()
        },
        "/api/feihua/v1/config/circleSwitchRules" to { _ -> circleSwitchRules }
    )

    private fun auditFor(request: BackendServer.Request): JSONObject {
        val underReview = request.params["appId"] in reviewChannels &&
            request.params["appVerint"] == reviewVersion.toString()
        return JSONObject()
            .put("auditStatus", if (underReview) 1 else 0)
            .put("envType", envType)
            .put("loginLead", loginLead)
            .put("extra", extra)
    }

    /** The first ad for the audience whose os matches and whose minVersion the app reaches. */
    private fun splashAdFor(request: BackendServer.Request): JSONObject {
        val version = request.params["appVerint"]?.toIntOrNull() ?: 0
        fun pick(audience: String) = splashAds.firstOrNull {
            it.getString("audience") == audience && it.getString("os") == request.params["os"] &&
                version >= it.getInt("minVersion")
        }?.getJSONObject("ad")
        val answer = JSONObject()
        pick("guest")?.let { answer.put("guestAd", it) }
        if (!request.params["uid"].isNullOrEmpty()) pick("user")?.let { answer.put("userAd", it) }
        return answer
    }
}
