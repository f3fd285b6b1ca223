package stubs.server

import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The customer-service side: the backend's IM token for a user (the app's QueryAuthCodeApi) and
 * the IM vendor's page that takes it (/auth/authorize, on the same server; the app finds it through
 * the setting "maodou.athenaHost.product"). A token is issued per request and names its user; the
 * page greets the user it names and refuses a token it did not issue. The page's texts come from
 * stubs/server/data/athena.json; its script is the page's side of the app's JS bridge.
 */
class AthenaArea(server: BackendServer, dataFile: File = File("stubs/server/data/athena.json")) : BackendArea(server) {
    private val texts = JSONObject(dataFile.readText())

    /** The user (uid) of each token issued. */
    val tokens = ConcurrentHashMap<String, String>()

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/user/customer/getAccessToken" to { request ->
            val uid = request.params["uid"].orEmpty()
            if (uid.isEmpty()) throw BackendServer.Error("E0001", "no user")
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens[token] = uid
            JSONObject().put("imToken", token)
        },
        "/auth/authorize" to { request ->
            val known = tokens.containsKey(request.params["authToken"].orEmpty())
            val text = if (known) {
                texts.getString("greeting").replace("{name}", html(request.params["displayName"].orEmpty()))
            } else {
                texts.getString("badToken")
            }
            BackendServer.Page(
                "<html><head><meta charset=\"utf-8\"><title>${texts.getString("title")}</title></head>" +
                    "<body><h1>${texts.getString("title")}</h1><p>$text</p>" +
                    (if (known) PAGE_SCRIPT else "") + "</body></html>"
            )
        }
    )

    private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        // The page takes over the back key once the bridge is there, and closes the screen on back.
        private const val PAGE_SCRIPT = "<script>document.addEventListener('JSBridgeReady',function(){" +
            "JSBridge.callHandler('handleBackEventByH5',{url:location.href});" +
            "JSBridge.registerHandler('getPageBack',function(d){" +
            "if(history.length>1){history.back();}else{JSBridge.callHandler('pageBack',{BackType:1});}});" +
            "});</script>"
    }
}
