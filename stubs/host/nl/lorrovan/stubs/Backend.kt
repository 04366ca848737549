/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement on
 * this machine (JDK HTTP server and Gson), seeded from seed.json beside it and holding its state in
 * memory. Every reply is computed from the request and that state. It serves what ApiHelper and
 * nl.lorrovan.api.Api call: /api (module and action), /security, /push, /settings and the media
 * files in media/ beside it.
 */
package nl.lorrovan.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class Backend(private val port: Int = 8089, private val dir: File = File("stubs/host")) {

    private lateinit var seed: JsonObject
    private val sessions = mutableSetOf<String>()
    private var nextId = 0

    /** Push profiles by id, as the app last sent them. */
    val pushProfiles = mutableMapOf<String, JsonObject>()
    /** Users whose app reported use, in order. */
    val appUsage = mutableListOf<String>()
    /** Organisation id to the users who marked it as interesting. */
    val interests = mutableMapOf<String, MutableList<String>>()
    /** Every request as "path module action". */
    val calls = mutableListOf<String>()
    val inFlight = AtomicInteger()
    @Volatile var lastReply = 0L
    /** While set, every request gets 503, as from a server that is down. */
    @Volatile var down = false
    /** How long each reply takes, as over a slow network. */
    @Volatile var delayMillis = 0L

    fun start(): Backend {
        reset()
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            executor = Executors.newFixedThreadPool(4)
            start()
        }
        return this
    }

    /** Back to the seed: a fresh install's backend. */
    @Synchronized
    fun reset() {
        seed = JsonParser.parseString(File(dir, "seed.json").readText()).asJsonObject
        sessions.clear()
        sessions.add(seed["default_session"].asString)
        pushProfiles.clear()
        appUsage.clear()
        interests.clear()
        calls.clear()
        down = false
        delayMillis = 0
    }

    @Synchronized
    fun setting(key: String, value: Int) {
        seed.getAsJsonObject("settings").addProperty(key, value)
    }

    @Synchronized
    fun user(id: String): JsonObject? = byId("users", id)

    private fun handle(exchange: HttpExchange) {
        inFlight.incrementAndGet()
        try {
            val path = exchange.requestURI.path
            Thread.sleep(delayMillis)
            if (down) return send(exchange, 503, "text/plain", "Niet beschikbaar".toByteArray())
            if (exchange.requestMethod == "GET") return media(exchange, path)
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val call = listOfNotNull(path, form["module"], form["action"]).joinToString(" ")
            val reply = synchronized(this) {
                calls.add(call)
                val header = { name: String -> exchange.requestHeaders.getFirst(name) }
                when {
                    header("X-App-Token") != seed.str("app_token") -> error("Onbekende app")
                    header("X-App-Session-Token") !in sessions -> error("Sessie verlopen")
                    path == "/api" -> api(form)
                    path == "/security" -> security(form, header("X-App-Session-Token")!!)
                    path == "/push" -> push(form)
                    path == "/settings" -> settings(form)
                    else -> error("Onbekend adres")
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", Gson().toJson(reply).toByteArray())
        } catch (exception: Exception) {
            send(exchange, 500, "text/plain", exception.toString().toByteArray())
        } finally {
            lastReply = System.currentTimeMillis()
            inFlight.decrementAndGet()
        }
    }

    private fun media(exchange: HttpExchange, path: String) {
        val prefix = "/v3/apps/${seed.str("app_id")}/media/"
        val file = File(dir, "media/" + path.removePrefix(prefix).removePrefix("preview/"))
        if (!path.startsWith(prefix) || file.name.isEmpty() || !file.isFile) send(exchange, 404, "text/plain", "Niet gevonden".toByteArray())
        else send(exchange, 200, "image/png", file.readBytes())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.responseHeaders.add("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun api(form: Map<String, String>): JsonElement {
        val id = form["id"] ?: ""
        return when ("${form["module"]} ${form["action"]}") {
            "News getAllForApp" -> village(id)?.let { items(of("news") { it.data("village") == id }) } ?: error("Onbekend dorp")
            "News getForApp" -> one("news", id)
            "Activity getAllForApp" -> village(id)?.let { items(of("activities") { it.data("village") == id }) } ?: error("Onbekend dorp")
            "Activity getForApp" -> one("activities", id)
            "Organisation getAllForApp" -> user(id)?.let { user -> items(of("organisations") { it.data("village") == user.str("village") }.map(::withNews)) } ?: error("Onbekende gebruiker")
            "Organisation getForApp" -> byId("organisations", id)?.let { wrap(withNews(it)) } ?: error("Onbekende community")
            "Organisation markAsInteresting" -> when {
                byId("organisations", id) == null -> error("Onbekende community")
                user(form["user"] ?: "") == null -> error("Onbekende gebruiker")
                else -> { interests.getOrPut(id) { mutableListOf() }.add(form["user"]!!); JsonObject() }
            }
            "Village getAllForApp" -> items(of("villages") { true })
            "Village getForApp" -> village(id)?.let(::wrap) ?: error("Onbekend dorp")
            "User exists" -> JsonObject().apply { addProperty("exists", user(id) != null) }
            "User register" -> register(form)
            "User update" -> user(id)?.let { user ->
                val state = JsonParser.parseString(form["content"] ?: "{}").asJsonObject
                state.entrySet().forEach { (key, value) -> user.add(key, value) }
                wrap(user)
            } ?: error("Onbekende gebruiker")
            "User notifyAppUsage" -> user(id)?.let { appUsage.add(id); JsonObject() } ?: error("Onbekende gebruiker")
            "Avg getAllForApp" -> items(of("avg") { true })
            else -> error("Onbekende actie")
        }
    }

    private fun register(form: Map<String, String>): JsonElement {
        if (village(form["village"] ?: "") == null) return error("Onbekend dorp")
        val user = JsonObject()
        user.addProperty("_id", newId())
        user.addProperty("village", form["village"])
        for (key in listOf("receives_village_news_push", "receives_village_activity_push", "organisations")) {
            user.add(key, JsonParser.parseString(form[key] ?: "null"))
        }
        seed.getAsJsonArray("users").add(user)
        return wrap(user)
    }

    private fun security(form: Map<String, String>, session: String): JsonElement {
        val account = of("users") { it.str("user_name") == form["user_name"] }.firstOrNull()
        return when (form["action"]) {
            "login" -> if (account == null || account.str("password_sha512") != form["user_pass"]) error("Onjuiste gebruikersnaam of wachtwoord") else {
                val token = UUID.randomUUID().toString()
                sessions.add(token)
                account.addProperty("session", token)
                JsonObject().apply { addProperty("app_session_token", token); add("user", JsonObject().apply { addProperty("_id", account.str("_id")) }) }
            }
            "logout" -> of("users") { it.str("session") == session }.firstOrNull()?.let { user ->
                sessions.remove(session)
                user.remove("session")
                JsonObject().apply { addProperty("app_session_token", session); add("user", JsonObject().apply { addProperty("_id", user.str("_id")) }) }
            } ?: error("Niet ingelogd")
            "app_password_reset" -> if (account == null) error("Onbekende gebruikersnaam") else JsonObject()
            else -> error("Onbekende actie")
        }
    }

    private fun push(form: Map<String, String>): JsonElement {
        val id = form["push_profile_id"] ?: ""
        return when (form["action"]) {
            "registerPushProfile" -> newId().let { newId ->
                pushProfiles[newId] = JsonObject()
                JsonObject().apply { add("data", JsonObject().apply { addProperty("response", "ok"); addProperty("insertID", newId) }) }
            }
            "appendPushToken" -> pushProfiles[id]?.let { it.addProperty("push_token", form["push_token"]); pushReply() } ?: error("Onbekend pushprofiel")
            "updatePushProfile" -> pushProfiles[id]?.let { old ->
                // The sent profile replaces the stored one; the token appended before stays.
                val profile = JsonParser.parseString(form["push_profile"] ?: "{}").asJsonObject
                if (!profile.has("push_token") && old.has("push_token")) profile.add("push_token", old["push_token"])
                pushProfiles[id] = profile
                pushReply()
            } ?: error("Onbekend pushprofiel")
            else -> error("Onbekende actie")
        }
    }

    private fun settings(form: Map<String, String>): JsonElement {
        val value = seed.getAsJsonObject("settings")[form["settingKey"] ?: ""]
        return if (form["action"] != "getSettingObject" || value == null) error("Onbekende instelling")
        else JsonObject().apply { add("value", value) }
    }

    private fun withNews(organisation: JsonObject): JsonObject = organisation.deepCopy().apply {
        add("news", JsonArray().apply { of("news") { it.data("organisation") == organisation.str("_id") }.forEach(::add) })
    }

    private fun of(collection: String, filter: (JsonObject) -> Boolean) = seed.getAsJsonArray(collection).map { it.asJsonObject }.filter(filter)
    private fun byId(collection: String, id: String) = of(collection) { it.str("_id") == id }.firstOrNull()
    private fun one(collection: String, id: String) = byId(collection, id)?.let(::wrap) ?: error("Onbekend item")
    private fun village(id: String) = byId("villages", id)
    private fun items(list: List<JsonObject>) = JsonObject().apply { add("data", JsonObject().apply { add("items", JsonArray().apply { list.forEach(::add) }) }) }
    private fun wrap(item: JsonObject) = JsonObject().apply { add("data", item) }
    private fun pushReply() = JsonObject().apply { add("data", JsonObject().apply { addProperty("response", "ok") }) }
    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }
    private fun newId() = "%024x".format(0x600000000000L + ++nextId)
    private fun JsonObject.str(key: String) = this[key]?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    private fun JsonObject.data(key: String) = this[key]?.takeIf { it.isJsonObject }?.asJsonObject?.str("data") ?: ""
}
