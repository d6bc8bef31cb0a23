// Stand-in for the app's backend (https://api.example/, not available here): the API named in the README's
// stand-ins table, on 127.0.0.1, its state in memory, its catalogue and rules from stubs/server/api-data.json.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

class ApiServer private constructor() {
    /** The parsed data file: goods, taskPoints, tasksPerDay, unlockPoints, version, adSlots, pem, a new user's address and staffMobile. */
    var data: JsonObject = JsonParser.parseString(File("stubs/server/api-data.json").readText()).asJsonObject
    /** Requests per path, and the headers of the last request to each path. */
    val hits = HashMap<String, Int>()
    val headers = HashMap<String, Headers>()
    val bodies = HashMap<String, JsonObject>()
    private val codes = HashMap<String, String>()
    private val users = HashMap<String, User>()
    private val tokens = HashMap<String, User>()
    private val fails = ArrayList<Pair<String, Int>>()
    private var seq = 0
    private val gson = Gson()
    // TCP_NODELAY: else each answer's body waits ~40 ms for the client's delayed ACK.
    init { System.setProperty("sun.net.httpserver.nodelay", "true") }
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${http.address.port}/"

    private class User(val id: Int, val mobile: String, val address: String, val staffMobile: String) {
        var points = 0; var total = 0; var cost = 0; var day = ""; var tasks = 0
        val bills = ArrayList<Map<String, Any>>()
        val coupons = ArrayList<Map<String, Any>>()
        val trans = HashSet<String>()
    }

    private class Fail(val code: String, msg: String) : Exception(msg)

    init {
        http.createContext("/") { handle(it) }
        http.start()
    }

    @Synchronized
    fun reset() {
        codes.clear(); users.clear(); tokens.clear(); fails.clear(); hits.clear(); headers.clear(); bodies.clear()
    }

    @Synchronized
    fun codeFor(mobile: String): String? = codes[mobile]

    /** The next [times] requests to [path] answer HTTP [status]. */
    @Synchronized
    fun failNext(path: String, status: Int, times: Int = 1) = repeat(times) { fails += path to status }

    /** Marks [mobile]'s coupons used, as a shop redeeming them would (the card wallet's used tab). */
    @Synchronized
    fun redeemCoupons(mobile: String) = users[mobile]?.coupons?.replaceAll { it + ("status" to 1) }

    private fun handle(x: HttpExchange) {
        val path = x.requestURI.path.removePrefix("/")
        var status = 200
        val reply = synchronized(this) {
            hits[path] = (hits[path] ?: 0) + 1
            headers[path] = x.requestHeaders
            val (code, msg, result) = try {
                val f = fails.indexOfFirst { it.first == path }
                if (f >= 0) status = fails.removeAt(f).second
                if (status != 200) throw Fail("$status", "HTTP $status")
                val text = x.requestBody.reader().readText()
                val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
                bodies[path] = body
                Triple("0", "success", route(path, body, x.requestHeaders.getFirst("token")))
            } catch (e: Exception) {
                Triple((e as? Fail)?.code ?: "400", e.message, null)
            }
            gson.toJson(mapOf("code" to code, "msg" to msg, "result" to result))
        }.toByteArray()
        x.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        x.sendResponseHeaders(status, reply.size.toLong())
        x.responseBody.use { it.write(reply) }
    }

    private fun route(path: String, b: JsonObject, token: String?): Any? {
        val s = { k: String -> b[k]?.takeUnless { it.isJsonNull }?.asString }
        val u by lazy { tokens[token] ?: throw Fail("401", "登录已过期，请重新登录") }
        when (path) {
            "login/mobileGetCode.json" -> {
                val m = s("mobile") ?: ""
                if (!m.matches(Regex("1[3-9]\\d{9}"))) throw Fail("1001", "手机号格式不正确")
                // The code is only kept in codes and printed to stdout, and no SMS is sent,
                // whereas the backend's code reaches the phone.
                codes[m] = "%04d".format(Random.nextInt(10000))
                println("ApiServer SMS to $m: ${codes[m]}")
            }
            "login/mobileLogin.json" -> {
                val m = s("mobile") ?: ""
                if (codes[m] == null || codes[m] != s("validateCode")) throw Fail("1002", "验证码错误")
                val first = m !in users
                val user = users.getOrPut(m) { User(users.size + 1001, m, data["address"].asString, data["staffMobile"].asString) }
                val t = UUID.randomUUID().toString()
                tokens[t] = user
                return mapOf(
                    "id" to user.id, "userId" to user.id, "mobile" to m, "nickname" to "用户" + m.takeLast(4),
                    "endTime" to 0, "isBind" to 0, "isVip" to 0, "is_vip" to 0, "isFirst" to if (first) 1 else 0,
                    "couponDesc" to 0, "token" to t, "vipState" to 0, "adJifenAmount" to amount(user) + mapOf("userLevel" to 1, "address" to user.address, "staffMobile" to user.staffMobile)
                )
            }
            "version/getNewest.json" -> return data["version"]
            "app/pem/getPem.json" -> return mapOf("content" to data["pem"])
            "thirdparty/adJifen/config.json" -> return data["adSlots"]
            "logout.json" -> u.let { tokens.remove(token) }
            "thirdparty/adJifen/adTaskAmount.json" -> return amount(u) + ("popUpNotification" to 0)
            "thirdparty/adJifen/amountChangeList.json" -> return u.bills.reversed()
            "thirdparty/adJifen/goodsList.json" -> return u.let { data["goods"] }
            "thirdparty/adJifen/exchangeCoupon.json" -> {
                val g = data.getAsJsonArray("goods").map { it.asJsonObject }
                    .firstOrNull { it["jifen"].asInt == b["jifen"]?.asInt } ?: throw Fail("1003", "商品不存在")
                val cost = g["jifen"].asInt
                if (u.points < cost) throw Fail("1004", "积分不足")
                change(u, -cost, "兑换" + g["goodsName"].asString)
                val now = System.currentTimeMillis() / 1000
                val c = mapOf(
                    "id" to seq, "name" to g["goodsName"].asString, "couponCopywriting" to "NO.${100000 + seq}",
                    "couponType" to 1, "money" to g["money"].asDouble, "condition" to 0, "startTime" to now,
                    "endTime" to now + g["days"].asLong * 86400, "status" to 0, "userId" to u.id, "jifen" to cost
                )
                u.coupons += c
                return c
            }
            "thirdparty/adJifen/shortVideoTaskComplete.json" -> {
                val today = LocalDate.now().toString()
                if (u.day != today) { u.day = today; u.tasks = 0 }
                val max = data["tasksPerDay"].asInt
                val t = s("transId")
                val got = if (u.tasks < max && (t == null || u.trans.add(t))) {
                    u.tasks++
                    change(u, data["taskPoints"].asInt, "刷短视频奖励")
                } else 0
                return mapOf("amountCurrent" to u.points, "amountCost" to u.cost, "shortVideoAdRemain" to max - u.tasks, "changeAmount" to got)
            }
            "thirdparty/adJifen/unlock.json" -> {
                val t = s("transId")
                val got = if (t == null || u.trans.add(t)) change(u, data["unlockPoints"].asInt, "短剧解锁奖励") else 0
                return mapOf("amountCurrent" to u.points, "amountCost" to u.cost, "changeAmount" to got)
            }
            "userCoupon/list.json" -> {
                val rows = b["rows"]?.asInt?.takeIf { it > 0 } ?: 50
                val page = maxOf(b["page"]?.asInt ?: 1, 1)
                val status = b["status"]?.asInt ?: 0
                return u.coupons.filter { it["status"] == status }.reversed().drop((page - 1) * rows).take(rows)
            }
            else -> throw Fail("404", "未知接口: $path")
        }
        return null
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun amount(u: User) = mapOf(
        "id" to u.id, "userId" to u.id, "userMobile" to u.mobile, "amountTotal" to u.total,
        "amountCurrent" to u.points, "amountCost" to u.cost, "updateTime" to now()
    )

    private fun change(u: User, n: Int, remark: String): Int {
        u.points += n
        if (n > 0) u.total += n else u.cost -= n
        val t = now()
        u.bills += mapOf(
            "id" to ++seq, "userMobile" to u.mobile, "changeDate" to t.take(10), "changeAmount" to n,
            "changeType" to if (n > 0) "1" else "2", "createTime" to t, "remark" to remark
        )
        return n
    }

    companion object {
        private var server: ApiServer? = null

        /** One server per JVM; sets the system property api.base.url to its URL. */
        @JvmStatic
        @Synchronized
        fun shared(): ApiServer = server ?: ApiServer().also {
            server = it
            System.setProperty("api.base.url", it.url)
        }
    }
}
