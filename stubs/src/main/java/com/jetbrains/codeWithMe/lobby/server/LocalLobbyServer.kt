// Stand-in for the lobby server of shared sessions: the JDK's HTTP server on 127.0.0.1.
package com.jetbrains.codeWithMe.lobby.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.DERUTF8String
import org.bouncycastle.asn1.cms.Attribute
import org.bouncycastle.asn1.cms.AttributeTable
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * A lobby that keeps the sessions it created, in memory. Every 2xx reply is CMS-signed with the test signing key,
 * bound to the nonce the request sent in `X-Lobby-Reply-Signing-Nonce`, and carries [featureFlags]; errors are
 * plain JSON: 401 without valid credentials, 402 over [sessionsLimit], 451 for a region it doesn't serve, 404 for
 * an unknown session or path. Its port is the `lobby.server.port` setting, else a free one; [nextServer], when
 * set, is the lobby its `/info` hands hosts on to.
 */
class LocalLobbyServer(
  port: Int = Integer.getInteger("lobby.server.port", 0),
  private val nextServer: String? = null,
  private val featureFlags: Set<String> = emptySet(),
  private val sessionsLimit: Int = Integer.getInteger("lobby.server.sessionsLimit", 10),
  private val region: String = System.getProperty("lobby.server.region", "local"),
) {
  private class Session(
    val id: String,
    val request: JsonObject,
    val updateToken: String,
    val oneTimeTokens: MutableSet<String>,
  ) {
    val authTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val pendingJoins = mutableListOf<JsonObject>()
    val connectedClients: MutableMap<String, String> = ConcurrentHashMap()
    var lastHeartbeatMs = System.currentTimeMillis()
  }

  private class LobbyError(val status: Int, val body: JsonObject) : Exception()

  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
  private val sessions = ConcurrentHashMap<String, Session>()
  private val random = SecureRandom()
  private val heartbeatIntervalMs = Integer.getInteger("lobby.server.heartbeatIntervalMs", 30_000)

  val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

  fun start(): LocalLobbyServer = apply {
    server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
    server.start()
  }

  fun stop() = server.stop(0)

  private fun handle(exchange: HttpExchange) {
    val nonce = exchange.requestHeaders.getFirst("X-Lobby-Reply-Signing-Nonce")
    try {
      val body = exchange.requestBody.readBytes().decodeToString().takeIf { it.isNotBlank() }?.let { parse(it) }
      val reply = route(exchange.requestMethod, exchange.requestURI.path.trim('/').split('/'), body, exchange)
      val signed = sign(reply.toString().encodeToByteArray(), (nonce ?: throw error(400, "no reply signing nonce")).encodeToByteArray())
      exchange.responseHeaders.set("Content-Type", "application/pkcs7-mime")
      exchange.sendResponseHeaders(200, signed.size.toLong())
      exchange.responseBody.write(signed)
    }
    catch (e: LobbyError) {
      val bytes = e.body.toString().encodeToByteArray()
      exchange.responseHeaders.set("Content-Type", "application/json")
      exchange.sendResponseHeaders(e.status, bytes.size.toLong())
      exchange.responseBody.write(bytes)
    }
  }

  private fun route(method: String, path: List<String>, body: JsonObject?, exchange: HttpExchange): JsonObject = when {
    method == "GET" && path == listOf("info") -> buildJsonObject {
      put("baseUrl", baseUrl)
      put("nextServer", nextServer)
    }
    method == "POST" && path == listOf("createSession") -> createSession(body ?: throw error(400, "no body"))
    method == "POST" && path == listOf("heartbeat") -> {
      val session = hostSession(body?.string("sessionId"), body)
      session.lastHeartbeatMs = System.currentTimeMillis()
      buildJsonObject { put("nextHeartbeatIntervalMs", heartbeatIntervalMs) }
    }
    path.size == 1 && method == "POST" -> join(guestSession(path[0], exchange), body ?: throw error(400, "no body"))
    path.size == 1 && method == "DELETE" -> {
      sessions.remove(hostSession(path[0], body).id)
      JsonObject(emptyMap())
    }
    path.size == 2 && method == "GET" && path[1] == "authorize" -> authorize(session(path[0]), exchange)
    path.size == 2 && method == "POST" && path[1] == "info" -> {
      val session = guestSession(path[0], exchange)
      buildJsonObject {
        put("hostBuildNumber", session.request.string("hostBuildNumber"))
        put("hostPlatform", session.request.string("hostPlatform"))
        put("hostProjectName", session.request.string("hostProjectName"))
        put("hostUserMoniker", session.request.string("hostUserMoniker"))
        put("connectedClients", session.connectedClients.size)
      }
    }
    path.size == 2 && method == "POST" && path[1] == "poll" -> {
      val session = hostSession(path[0], body)
      val events = synchronized(session.pendingJoins) { session.pendingJoins.toList().also { session.pendingJoins.clear() } }
      buildJsonObject { put("events", JsonArray(events)) }
    }
    path.size == 2 && method == "POST" && path[1] in setOf("clientConnected", "clientConnected2") -> {
      val session = hostSession(path[0], body)
      session.connectedClients[body!!.string("connectionClientId")!!] = body.string("clientMoniker") ?: ""
      JsonObject(emptyMap())
    }
    path.size == 2 && method == "POST" && path[1] in setOf("clientDisconnected", "clientDisconnected2") -> {
      val session = hostSession(path[0], body)
      session.connectedClients.remove(body!!.string("connectionClientId"))
      JsonObject(emptyMap())
    }
    else -> throw error(404, "no such endpoint: $method /${path.joinToString("/")}")
  }

  private fun createSession(request: JsonObject): JsonObject {
    val forceRegion = request.string("forceRegion")
    if (forceRegion != null && forceRegion != region) {
      throw LobbyError(451, buildJsonObject {
        put("messageId", "FORBIDDEN_BY_REGION_RESTRICTION")
        put("message", "This lobby serves region '$region', not '$forceRegion'")
        put("forbiddenReasonText", "region $forceRegion")
      })
    }
    if (sessions.size >= sessionsLimit) {
      throw LobbyError(402, buildJsonObject {
        put("messageId", "MAXIMUM_NUMBER_OF_CONCURRENT_SESSIONS_REACHED")
        put("message", "At most $sessionsLimit sessions may be open at once")
        put("sessionsLimit", sessionsLimit)
      })
    }
    val oneTimeToken = token()
    val session = Session(UUID.randomUUID().toString(), request, token(), ConcurrentHashMap.newKeySet<String>().apply { add(oneTimeToken) })
    sessions[session.id] = session
    return buildJsonObject {
      put("sessionId", session.id)
      put("sessionUpdateToken", session.updateToken)
      put("joinUrl", "$baseUrl/${session.id}#$oneTimeToken")
      put("listenForClientConnectionEndpoint", "$baseUrl/${session.id}/poll")
      put("hostFeaturesToEnable", request["enabledHostFeatures"]?.takeIf { it != JsonNull } ?: JsonArray(emptyList()))
      put("stunTurnServers", JsonArray(emptyList()))
      put("nextHeartbeatIntervalMs", heartbeatIntervalMs)
    }
  }

  /** Exchanges a one-time token (`Authorization: CWMOneTime TOKEN`) for a session token, once. */
  private fun authorize(session: Session, exchange: HttpExchange): JsonObject {
    val oneTimeToken = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("CWMOneTime ")
    if (oneTimeToken == null || !session.oneTimeTokens.remove(oneTimeToken)) throw error(401, "one-time token is not valid")
    val authToken = token()
    session.authTokens += authToken
    return buildJsonObject {
      put("sessionAuthTokenValue", authToken)
      put("sessionAuthTokenType", "Bearer")
    }
  }

  /** A guest joins: each side gets its own token of the session, signed for the session; the host sees it on its next poll. */
  private fun join(session: Session, request: JsonObject): JsonObject {
    val clientId = UUID.randomUUID().toString()
    val tokenNonce = "${session.id}X_POTATO_X".encodeToByteArray()
    fun sessionToken(username: String?) = Base64.getEncoder().encodeToString(sign(buildJsonObject {
      put("sessionId", session.id)
      put("nonce", token())
      put("username", username)
    }.toString().encodeToByteArray(), tokenNonce))
    synchronized(session.pendingJoins) {
      session.pendingJoins += buildJsonObject {
        put("clientId", clientId)
        put("clientMoniker", request.string("clientMoniker"))
        put("clientPlatform", request.string("clientPlatform"))
        put("sessionToken", sessionToken(session.request.string("hostUserMoniker")))
      }
    }
    return buildJsonObject {
      put("clientId", clientId)
      put("hostBuildNumber", session.request.string("hostBuildNumber"))
      put("sessionToken", sessionToken(request.string("clientMoniker")))
      put("stunTurnServers", buildJsonArray {})
    }
  }

  private fun session(id: String?): Session = sessions[id] ?: throw error(404, "session not found: $id")

  /** The session, when the body names its host and update token. */
  private fun hostSession(id: String?, body: JsonObject?): Session {
    val session = session(id)
    if (body?.string("hostFingerprint") != session.request.string("hostFingerprint") || body?.string("sessionUpdateToken") != session.updateToken) {
      throw error(401, "not the host of session $id")
    }
    return session
  }

  /** The session, when the request carries one of its session tokens (`Authorization: Bearer TOKEN`). */
  private fun guestSession(id: String, exchange: HttpExchange): Session {
    val session = session(id)
    val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    if (token == null || token !in session.authTokens) throw error(401, "no session token for session $id")
    return session
  }

  private fun sign(payload: ByteArray, nonce: ByteArray): ByteArray {
    val attributes = ASN1EncodableVector().apply {
      add(Attribute(NONCE_ATTRIBUTE, DERSet(DEROctetString(nonce))))
      add(Attribute(FEATURE_FLAGS_ATTRIBUTE, DERSet(DERSequence(featureFlags.map { DERUTF8String(it) }.toTypedArray()))))
    }
    val generator = CMSSignedDataGenerator()
    generator.addSignerInfoGenerator(
      JcaSignerInfoGeneratorBuilder(JcaDigestCalculatorProviderBuilder().build())
        .setSignedAttributeGenerator(DefaultSignedAttributeTableGenerator(AttributeTable(attributes)))
        .build(JcaContentSignerBuilder("SHA256withECDSA").build(signingKey), signingCertificate)
    )
    generator.addCertificate(JcaX509CertificateHolder(signingCertificate))
    return generator.generate(CMSProcessableByteArray(payload), true).encoded
  }

  private fun token(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))

  private fun error(status: Int, message: String) = LobbyError(status, buildJsonObject { put("message", message) })

  private fun parse(text: String): JsonObject =
    try { kotlinx.serialization.json.Json.parseToJsonElement(text).jsonObject } catch (e: IllegalArgumentException) { throw error(400, "not a JSON object") }

  private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it != JsonNull }?.content

  companion object {
    /** Signed attributes of a reply: the request's nonce, and the lobby's feature flags as a sequence of UTF-8 strings. */
    private val NONCE_ATTRIBUTE = ASN1ObjectIdentifier("2.25.9269244985395196081311750707958100975.1")
    private val FEATURE_FLAGS_ATTRIBUTE = ASN1ObjectIdentifier("2.25.9269244985395196081311750707958100975.2")

    /** The test signing key and its certificate, issued by the test root certificate the client trusts in test mode. */
    private val pem = LocalLobbyServer::class.java.getResource("/lobby/test-lobby-signing.pem")!!.readText()
    private val signingKey: PrivateKey = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(
      Base64.getMimeDecoder().decode(pem.substringAfter("-----BEGIN PRIVATE KEY-----").substringBefore("-----END PRIVATE KEY-----"))))
    private val signingCertificate = CertificateFactory.getInstance("X.509")
      .generateCertificate(pem.substringAfter("-----END PRIVATE KEY-----").trim().byteInputStream()) as X509Certificate
  }
}
