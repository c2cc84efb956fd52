// Stand-in for the app's Supabase-style backend, compiled with the tests: an in-memory server on
// 127.0.0.1 (any free port) with only the auth and PostgREST calls that the data layer makes.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

class StubBackend : AutoCloseable {
    class User(val id: String, val email: String?)

    val users = mutableListOf<User>()
    val notes = mutableListOf<JSONObject>()
    private val access = HashMap<String, User>()
    private val refresh = HashMap<String, User>()
    private var micros = 0L
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").withZone(ZoneOffset.UTC)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex -> try { synchronized(this@StubBackend) { handle(ex) } } finally { ex.close() } }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    private fun uuid() = UUID.randomUUID().toString()

    // Strictly increasing, so that orders by time never tie.
    private fun now(): String {
        micros = maxOf(micros + 1, System.currentTimeMillis() * 1000)
        return stamp.format(Instant.EPOCH.plusNanos(micros * 1000))
    }

    private fun session(user: User): Pair<Int, String> {
        // Tokens here are random UUIDs that never expire, whereas Supabase issues signed JWT
        // access tokens that do expire.
        val token = uuid().also { access[it] = user }
        val renew = uuid().also { refresh[it] = user }
        val u = JSONObject().put("id", user.id).put("email", user.email ?: "").put("is_anonymous", user.email == null)
        return 200 to JSONObject().put("access_token", token).put("refresh_token", renew).put("user", u).toString()
    }

    private fun error(code: Int, message: String) = code to JSONObject().put("message", message).toString()

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val user = access[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
        val id = query["id"]?.removePrefix("eq.")
        // Only an id=eq. filter narrows the rows; any other PostgREST filter in the query is
        // ignored, whereas PostgREST would apply it.
        val mine = notes.filter { it.getString("user_id") == user?.id && (id == null || it.getString("id") == id) }
        val (code, out) = when {
            path == "/auth/v1/signup" -> session(User(uuid(), null).also { users += it })
            path == "/auth/v1/token" && query["grant_type"] == "refresh_token" ->
                refresh.remove(body.optString("refresh_token"))?.let(::session) ?: error(400, "Invalid Refresh Token")
            path == "/auth/v1/token" && query["grant_type"] == "id_token" -> {
                // The token's payload is read without checking its signature, whereas Supabase
                // verifies the ID token with the provider before signing in.
                val claims = JSONObject(Base64.getUrlDecoder().decode(body.getString("id_token").split('.')[1]).decodeToString())
                val email = claims.getString("email")
                session(users.find { it.email == email } ?: User(uuid(), email).also { users += it })
            }
            user == null -> error(401, "Invalid or missing access token")
            path == "/auth/v1/logout" -> {
                access.values.removeAll { it == user }
                refresh.values.removeAll { it == user }
                204 to ""
            }
            path != "/rest/v1/notes" -> error(404, "No such path")
            ex.requestMethod == "GET" -> {
                val (column, direction) = query["order"].orEmpty().split('.') + listOf("", "")
                val sorted = mine.sortedBy { it.optString(column) }
                200 to JSONArray(if (direction == "desc") sorted.reversed() else sorted).toString()
            }
            ex.requestMethod == "POST" -> {
                val time = now()
                notes += JSONObject().put("id", uuid()).put("user_id", user.id).put("pinned", false)
                    .put("title", body.optString("title")).put("content", body.optString("content"))
                    .put("created_at", time).put("updated_at", time)
                // A Prefer: return=representation header is ignored, whereas PostgREST would then
                // return the inserted row.
                201 to ""
            }
            ex.requestMethod == "PATCH" -> {
                mine.forEach { note ->
                    if (body.has("title") || body.has("content")) note.put("updated_at", now())
                    body.keys().forEach { note.put(it, body.get(it)) }
                }
                204 to ""
            }
            ex.requestMethod == "DELETE" -> {
                notes.removeAll(mine)
                204 to ""
            }
            else -> error(405, "Method not allowed")
        }
        val bytes = out.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
