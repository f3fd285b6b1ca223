/*
 * Serves JSON answers over a JDK HttpServer started in init, so a constructed server is already
 * listening and keeps listening until stop. Each request goes through answer: the form body is
 * decoded and logged in requests, then its gsxsign header is compared with sign, which folds every
 * form field plus the path as pay_url, the gsxtoken header and appSecret into a double MD5. Only
 * after that does the path pick a handler, and every path but auth/login also needs a token that
 * login put in tokens. Orders come only from createOrder, numbered from a clock-seeded counter,
 * and thirdPay, cashier and daifu each refuse an unknown or paid order.
 */
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the pay API (auth/login, pay/thirdPay, zhifu/cashier, order/getDaifuPayUrl) on
 * 127.0.0.1 at an ephemeral port. Orders live in memory and stay unpaid: only markPaid, called by
 * a test, pays one. Requests must carry the SDK's signature (gsxsign, made with appSecret) and,
 * past auth/login, a token it issued. Answers are the SDK's `{code, msg, data}`; code 0 is success.
 */
class PayApiServer(private val appSecret: String = "", private val wechatAppId: String = "wx_stand_in") {

    class Order(val number: String, val purchaseId: String, val title: String, val money: BigDecimal,
                val expiresAt: Long) {
        @Volatile var paid = false
    }

    /** Pay channels the cashier offers: action, name. */
    private val channels = listOf("weixinpay" to "微信支付", "alipay" to "支付宝", "friendpay" to "找人代付")

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()
    private val orders = ConcurrentHashMap<String, Order>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val numbers = AtomicLong(System.currentTimeMillis() % 1_000_000 * 1000)

    /** Path and form fields of every request, in arrival order. */
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    /** What the SDK's ApiConfig.configure(String) takes. */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** A new unpaid order; returns its number. */
    fun createOrder(title: String, money: String, secondsToPay: Long = 900): String {
        val number = numbers.incrementAndGet().toString()
        orders[number] = Order(number, "p$number", title, BigDecimal(money),
            System.currentTimeMillis() + secondsToPay * 1000)
        return number
    }

    fun markPaid(orderNumber: String) {
        orders.getValue(orderNumber).paid = true
    }

    fun isPaid(orderNumber: String) = orders[orderNumber]?.paid == true

    /** The order of that number, or null: the backend's order loop reads the same book. */
    fun order(orderNumber: String): Order? = orders[orderNumber]

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        requests += path to form
        val token = exchange.requestHeaders.getFirst("gsxtoken").orEmpty()
        val result: Map<String, Any?> = when {
            exchange.requestHeaders.getFirst("gsxsign") != sign(path, form, token) -> fail(1003020003, "签名错误")
            path == "auth/login" -> login(form)
            tokens[token] == null ->
                fail(1003020002, "登录已失效，请重新登录")
            path == "pay/thirdPay" -> thirdPay(form)
            path == "zhifu/cashier" -> cashier(form)
            path == "order/getDaifuPayUrl" -> daifu(form)
            else -> fail(404, "no such api: $path")
        }
        val body = gson.toJson(result + mapOf("ts" to System.currentTimeMillis() / 1000))
            .toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun login(form: Map<String, String>): Map<String, Any?> {
        val thirdToken = form["third_token"].orEmpty()
        if (thirdToken.isEmpty()) return fail(1003020001, "缺少用户凭证")
        val token = UUID.randomUUID().toString()
        tokens[token] = thirdToken
        return ok(mapOf("token" to token, "mobile" to "", "expire_time" to 7200))
    }

    private fun thirdPay(form: Map<String, String>): Map<String, Any?> {
        val order = orders[form["purchase_id"]] ?: return fail(1003023001, "订单不存在")
        if (order.paid) return fail(1003023002, "订单已支付")
        val money = form["money"]?.toBigDecimalOrNull()
        if (money == null || money.compareTo(order.money) != 0) return fail(1003023003, "支付金额与订单不符")
        return when (form["pay_method"]) {
            "weixinpay" -> {
                val req = linkedMapOf("appid" to wechatAppId, "partnerid" to "stand_in_partner",
                    "prepayid" to "wx${order.number}${System.nanoTime() % 100000}",
                    "noncestr" to UUID.randomUUID().toString().replace("-", ""),
                    "timestamp" to (System.currentTimeMillis() / 1000).toString(), "packageValue" to "Sign=WXPay")
                req["sign"] = md5(req.entries.sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value}" })
                ok(mapOf("pay_type" to 1, "query_weixin" to req))
            }
            "alipay" -> ok(mapOf("pay_type" to 2, "query" to "out_trade_no=\"${order.number}\"&subject=\"${order.title}\"" +
                "&total_fee=\"${order.money.toPlainString()}\"&service=\"mobile.securitypay.pay\""))
            else -> fail(1003023004, "不支持的支付方式")
        }
    }

    private fun cashier(form: Map<String, String>): Map<String, Any?> {
        val order = orders[form["order_number"]] ?: return fail(1003023001, "订单不存在")
        if (order.paid) return fail(1003023002, "订单已支付")
        val left = maxOf(0, (order.expiresAt - System.currentTimeMillis()) / 1000)
        return ok(mapOf(
            "order_info" to mapOf("order_number" to order.number, "purchase_id" to order.purchaseId,
                "title" to order.title, "pay_money" to order.money.toPlainString(), "expire_time" to left.toString()),
            "pay_list" to channels.map { (action, name) ->
                mapOf("action" to action, "name" to name, "icon" to "${baseUrl}icon/$action.png")
            }))
    }

    private fun daifu(form: Map<String, String>): Map<String, Any?> {
        val order = orders[form["order_number"]] ?: return fail(1003023001, "订单不存在")
        if (order.paid) return fail(1003023002, "订单已支付")
        return ok(mapOf("payUrl" to "${baseUrl}daifu?order_number=${order.number}"))
    }

    /** md5(md5("token=..,values=k#v,..") + "," + appSecret) over the sorted fields and pay_url. */
    private fun sign(path: String, form: Map<String, String>, token: String): String {
        val values = (form + ("pay_url" to path)).toSortedMap().entries.joinToString(",") { (k, v) ->
            k + "#" + URLEncoder.encode(v, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("~", "%7E")
        }
        return md5(md5("token=$token,values=$values") + "," + appSecret)
    }

    private fun ok(data: Any) = mapOf("code" to 0, "msg" to "ok", "data" to data)

    private fun fail(code: Int, msg: String) = mapOf("code" to code, "msg" to msg)

    private fun parseForm(body: String): Map<String, String> = body.split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
}
