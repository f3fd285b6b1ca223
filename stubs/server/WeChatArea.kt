package stubs.server

import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for WeChat's OAuth service as the older WeChat login calls it (the app's WXEntryApi,
 * on the backend's host): an auth code that the WeChat app hands the app for one of its users
 * ([authorize]) is exchanged once for an access token (/sns/oauth2/access_token), and the token
 * gives that user's profile (/sns/userinfo). Answers are WeChat's bare JSON, errors as
 * {"errcode", "errmsg"}.
 */
class WeChatArea(server: BackendServer) : BackendArea(server) {
    /** WeChat users by open id: openid, unionid, nickname, sex, headimgurl and the place fields. */
    val users = ConcurrentHashMap<String, JSONObject>()

    private val codes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, String>()

    /** The WeChat app's answer to an auth request of the user [openId]: a code good once. */
    fun authorize(openId: String, nickname: String, sex: Int = 0): String {
        users.getOrPut(openId) {
            JSONObject().put("openid", openId).put("unionid", "union-$openId").put("nickname", nickname)
                .put("sex", sex).put("country", "CN").put("province", "").put("city", "")
                .put("language", "zh_CN").put("headimgurl", "")
        }
        return UUID.randomUUID().toString().also { codes[it] = openId }
    }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/sns/oauth2/access_token" to { request ->
            val openId = codes.remove(request.params["code"] ?: "")
            if (openId == null || request.params["grant_type"] != "authorization_code") {
                error(40029, "invalid code")
            } else {
                val token = UUID.randomUUID().toString().also { tokens[it] = openId }
                BackendServer.Bare(
                    JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", openId)
                        .put("scope", "snsapi_userinfo")
                )
            }
        },
        "/sns/userinfo" to { request ->
            val openId = tokens[request.params["access_token"] ?: ""]
            if (openId == null || openId != request.params["openid"]) error(40001, "invalid access_token")
            else BackendServer.Bare(users.getValue(openId))
        }
    )

    private fun error(code: Int, message: String) =
        BackendServer.Bare(JSONObject().put("errcode", code).put("errmsg", message))
}
