// Replacement for the passkey API server (the SDK's passkey host): a JDK HttpServer on 127.0.0.1 that keeps the users
// and passkeys it registers and checks logins against them (sessions, challenges, credential ids; no signature check).
package standin.passkey

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.Base64
import java.util.UUID
import standin.FailureQueue
import standin.readJson
import standin.sendJson

class PasskeyServer(private val rpId: String = "localhost") : AutoCloseable {
    class User(val email: String, val password: String, val rcUUID: String) {
        val credentialIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private class Session(val kind: String, val user: User, val challenge: String)

    /** A request as received: its path, its Privonor-SDKHash header and its JSON body. */
    class Received(val path: String, val sdkHashHeader: String?, val body: JSONObject)

    val users = ConcurrentHashMap<String, User>()
    val received: MutableList<Received> = java.util.Collections.synchronizedList(mutableListOf())
    private val sessions = ConcurrentHashMap<String, Session>()
    private val failures = FailureQueue()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val host: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext(PREFIX) { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
    }

    fun addUser(email: String, password: String, rcUUID: String = UUID.randomUUID().toString()) =
        User(email, password, rcUUID).also { users[email] = it }

    /** Answers the next requests to [endpoint] (e.g. "registration/finish") with [statuses] before serving it. */
    fun failNext(endpoint: String, vararg statuses: Int) {
        failures.add(endpoint, statuses)
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val endpoint = exchange.requestURI.path.removePrefix(PREFIX)
        val body = exchange.readJson()
        received.add(Received(endpoint, exchange.requestHeaders.getFirst("Privonor-SDKHash"), body))
        val failure = failures.next(endpoint)
        val (status, reply) = try { when {
            exchange.requestMethod != "POST" -> 405 to error("POST only")
            failure != null -> failure to error("Failing as told")
            endpoint == "registration/start" -> registrationStart(body)
            endpoint == "registration/finish" -> registrationFinish(body)
            endpoint == "login/start" -> loginStart(body)
            endpoint == "login/finish" -> loginFinish(body)
            else -> 404 to error("No such endpoint")
        } } catch (e: org.json.JSONException) {
            400 to error(e.message ?: "Bad request")
        }
        exchange.sendJson(status, reply)
    }

    private fun registrationStart(body: JSONObject): Pair<Int, JSONObject> {
        val email = body.getString("email")
        val known = users[email]
        if (known != null && known.password != body.getString("password")) return 401 to error("Wrong password")
        val rcUUID = body.optString("rcUUID").ifEmpty { known?.rcUUID ?: UUID.randomUUID().toString() }
        val user = User(email, body.getString("password"), rcUUID).also { user ->
            known?.let { user.credentialIds.addAll(it.credentialIds) }
            users[email] = user
        }
        val sessionId = UUID.randomUUID().toString()
        val challenge = newChallenge()
        sessions[sessionId] = Session("registration", user, challenge)
        val publicKey = JSONObject()
            .put("challenge", challenge)
            .put("rp", JSONObject().put("id", rpId).put("name", "Rewards Connect"))
            .put("user", JSONObject().put("id", b64(rcUUID.toByteArray())).put("name", email).put("displayName", email))
            .put("pubKeyCredParams", JSONArray().put(JSONObject().put("type", "public-key").put("alg", -7)))
            .put("timeout", 60000)
        return 200 to JSONObject()
            .put("options", JSONObject().put("publicKey", publicKey))
            .put("rcUUID", rcUUID)
            .put("registrationUUID", UUID.randomUUID().toString())
            .put("sessionId", sessionId)
    }

    private fun registrationFinish(body: JSONObject): Pair<Int, JSONObject> {
        val credential = body.getJSONObject("response")
        val session = checkedSession(body, "registration", credential, "webauthn.create")
            ?: return 400 to error("Unknown session or challenge")
        session.user.credentialIds.add(credential.getString("id"))
        return 200 to JSONObject().put("result", "Passkey registered for ${session.user.email}")
    }

    private fun loginStart(body: JSONObject): Pair<Int, JSONObject> {
        val user = users[body.getString("email")]
        if (user == null || user.credentialIds.isEmpty()) return 404 to error("No passkey for this email")
        val sessionId = body.getString("sessionId")
        val challenge = newChallenge()
        sessions[sessionId] = Session("login", user, challenge)
        val allowed = JSONArray()
        user.credentialIds.forEach { allowed.put(JSONObject().put("type", "public-key").put("id", it)) }
        val options = JSONObject()
            .put("challenge", challenge)
            .put("rpId", rpId)
            .put("allowCredentials", allowed)
            .put("userVerification", "preferred")
        return 200 to JSONObject().put("options", options).put("sessionId", sessionId).put("rcUUID", user.rcUUID)
    }

    private fun loginFinish(body: JSONObject): Pair<Int, JSONObject> {
        val credential = body.getJSONObject("response")
        val session = checkedSession(body, "login", credential, "webauthn.get")
            ?: return 400 to error("Unknown session or challenge")
        val user = session.user
        val userHandle = credential.getJSONObject("response").optString("userHandle")
        if (credential.getString("id") !in user.credentialIds || userHandle != b64(user.rcUUID.toByteArray())) {
            return 401 to error("Unknown passkey")
        }
        return 200 to JSONObject().put("ok", "Welcome back, ${user.email}").put("userId", user.rcUUID)
    }

    /** The session named in [body], once, if it is of [kind], for the body's rcUUID and signed over its challenge. */
    private fun checkedSession(body: JSONObject, kind: String, credential: JSONObject, type: String): Session? {
        val session = sessions.remove(body.getString("sessionId")) ?: return null
        val clientData = JSONObject(String(Base64.getUrlDecoder().decode(
            credential.getJSONObject("response").getString("clientDataJSON"))))
        val matches = session.kind == kind && session.user.rcUUID == body.getString("rcUUID") &&
            clientData.getString("type") == type && clientData.getString("challenge") == session.challenge
        return session.takeIf { matches }
    }

    private fun newChallenge() = b64(UUID.randomUUID().toString().toByteArray())

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun error(message: String) = JSONObject().put("error", message)

    companion object {
        const val PREFIX = "/v1/rewards-connect/passkey/"
    }
}
