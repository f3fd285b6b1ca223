package stubs.server

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The backend's side of buying (the app's PayApi): orders made for a user, and the order loop the
 * pay page polls after a payment, answered from the pay API stand-in's order book (PayApiServer,
 * which a test hands to this area). An order stays unpaid until the test calls markPaid on that
 * server: the loop then answers 2 (paid), before that 1 (paying); an order unknown to the user or
 * past its time to pay answers 3 (failed). A user's paid order gives the rights other areas ask
 * about (hasPaidOrder).
 */
class PayArea(server: BackendServer) : BackendArea(server) {

    /** The pay API stand-in whose orders this area reads. */
    @Volatile var payApi: PayApiServer? = null

    /** Buyer (uid) of each order number made through createOrder. */
    private val buyers = ConcurrentHashMap<String, String>()

    /** An unpaid order of the user, in the pay API's book; returns its number. */
    fun createOrder(uid: String, title: String, money: String, secondsToPay: Long = 900): String {
        val number = checkNotNull(payApi) { "no pay API stand-in" }.createOrder(title, money, secondsToPay)
        buyers[number] = uid
        return number
    }

    fun hasPaidOrder(uid: String): Boolean = buyers.any { (number, buyer) -> buyer == uid && payApi?.isPaid(number) == true }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/pay/h5/order/loop" to { request ->
            val uid = request.params["uid"] ?: throw BackendServer.Error("E0003", "no uid")
            val orderNo = request.params["orderNo"] ?: throw BackendServer.Error("E0003", "no orderNo")
            val order = payApi?.order(orderNo)
            val type = when {
                order == null || buyers[orderNo] != uid -> 3
                order.paid -> 2
                order.expiresAt < System.currentTimeMillis() -> 3
                else -> 1
            }
            JSONObject().put("type", type)
        }
    )
}
