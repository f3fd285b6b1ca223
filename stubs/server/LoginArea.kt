package stubs.server

import org.json.JSONObject
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Login and the child's profile (the app's LoginApi): SMS codes are issued per phone and checked
 * once, a login by SMS code, by one-click token or as a visitor finds or creates the user and gives
 * a new session token, a phone is bound to a visitor or an account, and the profile the name and
 * age pages send is kept and answered at the next login, and a deleted account is removed. The
 * SMS login sends phone and code AES-encrypted with the key of the setting maodou.aesKey (a system property, the same one the
 * app reads), as does the device report (decrypted here). Grades and levels come from stubs/server/data/login.json. Nothing is sent anywhere:
 * the codes "sent" are in [smsSent], and the one-click tokens the carrier would hand the SDK come
 * from [issueOneKeyToken].
 */
class LoginArea(server: BackendServer, dataFile: File = File("stubs/server/data/login.json")) : BackendArea(server) {
    private val data = JSONObject(dataFile.readText())
    private val random = SecureRandom()
    private val nextId = AtomicInteger(10001)

    /** Users by id: the fields of the app's UserInfo, plus birthYear, birthMonth and userLevel. */
    val users = ConcurrentHashMap<String, JSONObject>()

    /** Every SMS code sent, in order, as (phone, code). */
    val smsSent = CopyOnWriteArrayList<Pair<String, String>>()

    /** The device reports the app sent, as (uid, deviceinfo decrypted). */
    val phoneReports = CopyOnWriteArrayList<Pair<String, String>>()

    /** The parent gate's success reports, as (uid, eventId). */
    val parentVerifyReports = CopyOnWriteArrayList<Pair<String, Int>>()

    /** The code each phone may still use, by purpose ("login" or "bind") and phone. */
    private val pendingCodes = ConcurrentHashMap<String, String>()

    /** One-click tokens and the phone the carrier vouches for with each. */
    private val oneKeyTokens = ConcurrentHashMap<String, String>()

    /** The token the carrier gives the one-click SDK on a device with this phone's SIM. */
    fun issueOneKeyToken(phone: String): String {
        val token = "onekey-${UUID.randomUUID()}"
        oneKeyTokens[token] = phone
        return token
    }

    /** The last code sent to this phone, as the user reads it from the SMS. */
    fun lastCode(phone: String): String? = smsSent.lastOrNull { it.first == phone }?.second

    fun userByPhone(phone: String): JSONObject? = users.values.firstOrNull { it.optString("phone") == phone }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/user/login/sendCode" to { request ->
            sendCode("login", decrypt(request.params["phone"]))
        },
        "/api/feihua/v1/user/login/sms" to { request ->
            val phone = decrypt(request.params["phone"])
            checkCode("login", phone, decrypt(request.params["smsCode"]))
            login(userByPhone(phone) ?: newUser(userType = 2, phone = phone))
        },
        "/api/feihua/v1/user/login/oneKey" to { request ->
            val phone = oneKeyTokens.remove(request.params["token"] ?: "")
                ?: throw BackendServer.Error("U0008", "一键登录已失效，请换个方式登录")
            login(userByPhone(phone) ?: newUser(userType = 2, phone = phone))
        },
        "/api/feihua/v1/user/visitor/create" to { _ -> login(newUser(userType = 1, phone = "")) },
        "/api/feihua/v1/user/visitor/bindPhone" to { request ->
            val visitor = user(request.params["uid"])
            val phone = request.params["phone"] ?: ""
            checkCode("login", phone, request.params["smsCode"] ?: "")
            val account = userByPhone(phone)
            if (account != null && account !== visitor) {
                login(account)
            } else {
                visitor.put("phone", phone).put("userType", 2)
                login(visitor)
            }
        },
        "/api/feihua/v1/user/login/wx" to { request ->
            val openId = request.params["open_id"]?.takeIf { it.isNotEmpty() }
                ?: throw BackendServer.Error("E0003", "no open_id")
            val user = users.values.firstOrNull { it.optString("account") == "wx:$openId" }
                ?: newUser(userType = 2, phone = "").put("account", "wx:$openId")
                    .put("nickName", request.params["nickname"] ?: "")
                    .put("avatar", request.params["avatar_url"] ?: "")
            login(user)
        },
        "/api/feihua/v1/wx/sdkTicket" to { _ -> JSONObject().put("ticket", UUID.randomUUID().toString()) },
        "/api/feihua/v1/user/bindPhone/sendCode" to { request ->
            user(request.params["uid"])
            sendCode("bind", request.params["phone"] ?: "")
        },
        "/api/feihua/v1/user/bindPhone" to { request ->
            bindPhone(request, user(request.params["uid"]))
            JSONObject()
        },
        "/api/feihua/v1/user/bindPhone/external" to { request ->
            val user = user(request.params["uid"])
            bindPhone(request, user)
            request.params["externalUid"]?.takeIf { it.isNotEmpty() }?.let { user.put("account", it) }
            JSONObject()
        },
        "/api/feihua/v1/user/bindPhone/oneKey" to { request ->
            val user = user(request.params["uid"])
            val phone = oneKeyTokens.remove(request.params["token"] ?: "")
                ?: throw BackendServer.Error("U0008", "一键绑定已失效，请换个方式绑定")
            userByPhone(phone)?.takeIf { it !== user }?.let {
                throw BackendServer.Error("U0009", "该手机号已绑定其他账号")
            }
            user.put("phone", phone)
            JSONObject().put("mobile", phone)
        },
        "/api/feihua/v1/user/phoneInfo" to { request ->
            phoneReports += (request.params["uid"] ?: "") to decrypt(request.params["deviceinfo"])
            JSONObject()
        },
        "/api/feihua/v1/user/parentVerify/report" to { request ->
            parentVerifyReports += (request.params["uid"] ?: "") to (request.params["eventId"]?.toIntOrNull() ?: 0)
            JSONObject()
        },
        // Deleting the account: the user of that uid is gone, so the phone makes a new account.
        "/api/feihua/v1/user/oppo/logout" to { request ->
            users.remove(user(request.params["uid"]).getString("uid"))
            JSONObject()
        },
        "/api/feihua/v1/user/edit" to { request -> editUser(formParts(request.body)) },
        "/api/feihua/v1/user/grade/list" to { _ -> JSONObject().put("gradeList", data.getJSONArray("grades")) },
        "/api/feihua/v1/user/level/list" to { _ ->
            JSONObject().put("userLevelList", data.getJSONArray("levels")).put("diffMonth", data.getInt("diffMonth"))
        }
    )

    private fun sendCode(purpose: String, phone: String): JSONObject {
        if (!phone.matches(Regex("1\\d{10}"))) throw BackendServer.Error("U0002", "手机号格式不正确")
        val code = (1..data.getInt("codeLength")).joinToString("") { random.nextInt(10).toString() }
        pendingCodes["$purpose:$phone"] = code
        smsSent += phone to code
        return JSONObject()
    }

    /** A code is good once: a right one is used up, a wrong one leaves it waiting. */
    private fun checkCode(purpose: String, phone: String, code: String) {
        val expected = pendingCodes["$purpose:$phone"]
        if (expected == null || expected != code) throw BackendServer.Error("U0003", "验证码错误")
        pendingCodes.remove("$purpose:$phone")
    }

    private fun bindPhone(request: BackendServer.Request, user: JSONObject) {
        val phone = request.params["phone"] ?: ""
        checkCode("bind", phone, request.params["smsCode"] ?: "")
        val owner = userByPhone(phone)
        if (owner != null && owner !== user && request.params["isUpdate"] != "1") {
            throw BackendServer.Error("U0009", "该手机号已绑定其他账号")
        }
        owner?.takeIf { it !== user }?.put("phone", "")
        user.put("phone", phone)
    }

    private fun user(uid: String?): JSONObject =
        users[uid ?: ""] ?: throw BackendServer.Error("E0003", "no such user")

    private fun newUser(userType: Int, phone: String): JSONObject {
        val id = nextId.getAndIncrement().toString()
        val user = JSONObject()
            .put("uid", id).put("userId", id).put("token", "")
            .put("nickName", "").put("avatar", "").put("grade", 0).put("sex", 0).put("age", 0)
            .put("userRole", 0).put("userType", userType).put("contentType", 0).put("whetherPhone", 0)
            .put("firstLogin", 1).put("phone", phone).put("account", "")
            .put("birthYear", 0).put("birthMonth", 0).put("userLevel", 0)
        users[id] = user
        return user
    }

    /** A new session: a fresh token, and firstLogin 1 only the first time this user logs in. */
    private fun login(user: JSONObject): JSONObject {
        val firstLogin = user.optString("token").isEmpty()
        val token = UUID.randomUUID().toString()
        user.put("token", token).put("firstLogin", if (firstLogin) 1 else 0)
        return JSONObject()
            .put("userInfo", userInfo(user))
            .put("token", token)
            .put("appType", data.getInt("appType"))
            .put("apiUrl", server.url)
            .put("showLevel", data.getInt("showLevel"))
    }

    private fun userInfo(user: JSONObject): JSONObject {
        val info = JSONObject(user.toString())
        listOf("birthYear", "birthMonth", "userLevel").forEach { info.remove(it) }
        return info
    }

    /** The name and age pages: nickname, gender (1 boy, 2 girl), birth year and month, grade. */
    private fun editUser(form: Map<String, String>): JSONObject {
        val user = user(form["uid"])
        form["nickname"]?.takeIf { it.isNotEmpty() }?.let { user.put("nickName", it) }
        form["gender"]?.toIntOrNull()?.takeIf { it == 1 || it == 2 }?.let { user.put("sex", it) }
        val year = form["year"]?.toIntOrNull() ?: 0
        val month = form["month"]?.toIntOrNull() ?: 0
        if (year > 0) {
            user.put("birthYear", year).put("birthMonth", month)
            user.put("age", maxOf(0, Calendar.getInstance()[Calendar.YEAR] - year))
        }
        form["grade"]?.toIntOrNull()?.takeIf { it >= 0 }?.let { user.put("grade", it) }
        form["userLevel"]?.toIntOrNull()?.takeIf { it > 0 }?.let { user.put("userLevel", it) }
        form["firstLogin"]?.toIntOrNull()?.let { if (it == 1) user.put("firstLogin", 0) }
        return JSONObject().put("userInfo", userInfo(user)).put("extInfo", JSONObject().put("isShow", 0))
    }

    /** A text the app encrypted with the key of maodou.aesKey, as it was; "" for none. */
    fun decrypt(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val key = System.getProperty("maodou.aesKey", "")
        if (key.isEmpty()) throw BackendServer.Error("E0001", "no key")
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
            String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), Charsets.UTF_8)
        } catch (e: Exception) {
            throw BackendServer.Error("E0001", "cannot decrypt")
        }
    }

    /** The text fields of a multipart/form-data body (the boundary is its first line). */
    private fun formParts(body: String): Map<String, String> {
        val boundary = body.substringBefore("\r\n")
        if (!boundary.startsWith("--")) return emptyMap()
        return body.split(boundary).mapNotNull { part ->
            val headers = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            if (headers.contains("filename=")) return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
    }

    private companion object {
        /** The IV the app's AesCipherUtils encrypts with. */
        const val IV = "0f90023fc9ae101e"
    }
}
