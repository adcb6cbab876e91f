/*
 * Sends requests to the Lobby server and expects each reply to be PKCS7-signed CMS data bound to a
 * random nonce generated for that request. The core jsonPostRequest sets the signing, language,
 * install-id and authorization headers, then verifies and decodes the reply. It maps error
 * statuses to specific exceptions for authentication, the concurrent-session limit, region
 * restriction and other HTTP errors. Error bodies are read separately, verified when signed, and
 * searched for a "message" field. The two inline wrappers unpack a LobbyRequest into the core
 * call, and every call is logged at debug level with authorization header values redacted.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.cwm.connection.lobby.request.LobbyRequest
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.l10n.LocalizationUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.statistics.InstallIdHolder
import com.intellij.remoteDev.downloader.exceptions.CodeWithMeUnavailableException
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.intellij.remoteDev.downloader.exceptions.LobbyConnectionRefused
import com.intellij.remoteDev.util.trimPath
import com.intellij.util.UriUtil
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.RequestBuilder
import com.intellij.util.net.HTTPMethod
import com.jetbrains.codeWithMe.lobby.LobbyReplyNonce
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import com.jetbrains.codeWithMe.cms.CertificateData
import com.jetbrains.codeWithMe.cms.FeatureFlags
import com.jetbrains.codeWithMe.cms.SignatureValidationException
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.net.HttpURLConnection.HTTP_PAYMENT_REQUIRED
import java.net.HttpURLConnection.HTTP_UNAUTHORIZED
import java.net.URI
import java.util.zip.GZIPInputStream
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Subclasses supply the configuration, and its authorization headers are fetched again on every
 * request.
 */
abstract class LobbyServerClientBase(
  private val configuration: LobbyServerClientConfiguration
) {
  internal inline fun <reified TResponse : Any> jsonPostRequest(
    lobbyRequest: LobbyRequest
  ): Pair<TResponse, CertificateData?> {
    // Passing TResponse::class lets the core return LobbyServerApi.EmptyResponse without touching
    // the body, and every other type is decoded with lobbyModelClientJsonFormat.
    return jsonPostRequest(
      lobbyRequest.kind.description,
      lobbyRequest.url,
      lobbyRequest.method,
      lobbyRequest.requestString,
      lobbyRequest.allowedHttpErrorCodes,
      { lobbyModelClientJsonFormat.decodeFromString<TResponse>(it) },
      TResponse::class,
      lobbyRequest.additionalHeaders
    )
  }

  /**
   * Sends the request, decodes the reply with [decode], and returns it with the feature flags the signed reply
   * carries.
   */
  internal inline fun <reified TResponse : Any> LobbyRequest.postJson(noinline decode: (String) -> TResponse): Pair<TResponse, FeatureFlags> {
    val (response, certificateData) =
      jsonPostRequest(kind.description, url, method, requestString, allowedHttpErrorCodes, decode, TResponse::class, additionalHeaders)
    // A reply without certificate data fails here with IllegalStateException naming the URL.
    return response to checkNotNull(certificateData) { "Lobby reply to $url carries no certificate data" }
  }

  /**
   * Un-gzips the error stream when Content-Encoding is gzip. A PKCS7 body is verified against the
   * same request nonce and only its payload is returned, while any other body is returned raw. A
   * missing error stream, as on a successful status, throws IOException.
   */
  private fun readErrorPayload(urlConnection: HttpURLConnection, nonce: LobbyReplyNonce): ByteArray {
    val errorStream = urlConnection.errorStream ?: throw IOException("Connection errorStream is null")
    return (if (urlConnection.contentEncoding == "gzip") GZIPInputStream(errorStream) else errorStream).use { inputStream ->
      if ("application/pkcs7-mime" == urlConnection.contentType) {
        try {
          LobbyServerApi.cmsDataDecoder
            .verifyAndDecode(inputStream.readBytes(), nonce.bytes)
            .payload
        }
        catch (e: SignatureValidationException) {
          // Rewrapping as IOException lets the catch in readErrorBody handle signature failures
          // like any other read failure.
          throw IOException("Error validating Lobby server error reply signature: ${e.message}", e)
        }
      }
      else inputStream.readAllBytes()
    }
  }

  private fun readErrorBody(
    url: String,
    urlConnection: HttpURLConnection,
    nonce: LobbyReplyNonce
  ): String {
    // Any failure to read the payload becomes LobbyAuthenticationRequiredException for a 401.
    // Otherwise it becomes an IOException that keeps the status, the status message and the
    // original cause.
    val errorPayload = try {
      readErrorPayload(urlConnection, nonce)
    }
    catch (e: Throwable) {
      when {
        urlConnection.responseCode == HTTP_UNAUTHORIZED -> throw LobbyAuthenticationRequiredException("Not authenticated:\n$url")
        else -> throw IOException(
          "Failed to get error payload, responseCode=${urlConnection.responseCode}, responseMessage=${urlConnection.responseMessage}", e
        )
      }
    }
    // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
    return String(errorPayload)
  }

  private fun extractErrorMessage(responseBodyString: String?): String? {
    // Returns null for a null body, for non-object JSON, for a missing or blank "message", and for
    // text that is not JSON at all. For example, {"message":"Bad token"} gives "Bad token", while
    // "oops" fails to parse and gives null, so callers fall back to the raw body.
    if (responseBodyString == null) return null
    return try {
      // the "message" field of a JSON object body, if present and not blank
      ((Json.parseToJsonElement(responseBodyString) as? JsonObject)?.get("message") as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
    }
    catch (exception: Exception) {
      if (logger.isDebugEnabled) {
        logger.debug("Exception on getting response message from response string: <$responseBodyString>", exception)
      }

      null
    }
  }

  // authorization header values are redacted unless empty
  private fun formatHeaders(headers: Iterable<Map.Entry<String, Iterable<String>>>, authHeadersKeys: Set<String>) : String {
    // Each header value becomes its own "key: value" line, so a header with two values gives two
    // lines. The key "Authorization" is matched case-sensitively.
    return headers.flatMap { (key, values) ->
      buildList {
        for (value in values) {
          add(
            if ((key == "Authorization" || key in authHeadersKeys) && value.isNotEmpty()) {
              key to "redacted[not-empty]"
            } else key to value
          )
        }
      }
    }.joinToString("\n") { "${it.first}: ${it.second}" }
  }

  /**
   * Must run on a background thread, which is asserted before any work starts. GET needs a null
   * body and every other method a non-null one.
   */
  @Suppress("SameParameterValue")
  internal fun <TResponse : Any> jsonPostRequest(
    moniker: String,
    url: String,
    method: HTTPMethod,
    requestString: String?,
    allowedHttpErrorCodes: List<Int>,
    decode: (String) -> TResponse,
    responseClass: KClass<*>,
    additionalHeaders: Map<String, String> = emptyMap()
  ): Pair<TResponse, CertificateData?> {
    ThreadingAssertions.assertBackgroundThread()
    val headers = configuration.getAuthorizationHeaders()
    // These are filled in by the lambdas below and read by the final debug log, and they stay null
    // if the call fails before reaching them.
    var requestHeaders: String? = null
    var responseHeaders: String? = null
    var responseBodyString: String? = null
    var responseCode: Int? = null
    val start = System.currentTimeMillis()

    try {
      when (method) {
        HTTPMethod.GET -> require(requestString == null) { "request body must be null for GET method" }
        else -> requireNotNull(requestString) { "request body must NOT be null for $method method" }
      }

      // Only GET, POST, PUT and DELETE are supported, and any other method fails with
      // IllegalStateException.
      val httpRequestBuilder: RequestBuilder = when (method) {
        HTTPMethod.GET -> HttpRequests.request(url)
        HTTPMethod.POST -> HttpRequests.post(url, "application/json; charset=utf-8")
        HTTPMethod.PUT -> HttpRequests.put(url, "application/json; charset=utf-8")
        HTTPMethod.DELETE -> HttpRequests.delete(url, "application/json; charset=utf-8")
        else -> error("Unsupported method: $method (url $url)")
      }
      // A fresh nonce is sent in a header and passed to verifyAndDecode for both normal and error
      // replies.
      val nonce = LobbyReplyNonce.random()

      // Disabling status exceptions lets error statuses reach the connect block, where they are
      // turned into specific exceptions.
      return httpRequestBuilder
        .throwStatusCodeException(false)
        .productNameAsUserAgent()
        .tuner { urlConnection ->
          urlConnection.setRequestProperty("Accept", "application/pkcs7-mime")
          urlConnection.setRequestProperty("X-Lobby-Reply-Signing-Nonce", nonce.string)
          LocalizationUtil.findLanguageBundle()?.locale?.let { locale ->
            urlConnection.setRequestProperty("Accept-Language", locale)
          }
          // Order matters because setRequestProperty replaces earlier values. Configured
          // authorization headers override additional headers with the same key, and the install
          // id, set last, overrides both.
          additionalHeaders.forEach { (key, value) ->
            urlConnection.setRequestProperty(key, value)
          }
          for ((key, value) in headers.orEmpty()) {
            urlConnection.setRequestProperty(key, value)
          }
          urlConnection.setRequestProperty("X-Anonymized-Install-Id", InstallIdHolder.anonymizedInstallId)
          // The tuner runs before connect, so this snapshot holds every header that is actually
          // sent.
          requestHeaders = formatHeaders(urlConnection.requestProperties.entries, headers?.keys ?: emptySet()).prependIndent("  ")
        }.connect { request ->
          if (requestString != null) {
            // The body is written before the connection is fetched, so that the reply that follows
            // belongs to this request.
            request.write(requestString)
          }
          val urlConnection = try {
            @Suppress("UsePlatformHttpRequests")
            request.connection as HttpURLConnection
          }
          catch (e: ConnectException) {
            // A refused connection is reported with a localized message showing the URL with its
            // path trimmed and trailing slashes removed.
            val normalizedUrl = UriUtil.trimTrailingSlashes(URI(request.url).trimPath())
            throw LobbyConnectionRefused(CodeWithMeCommonBundle.message("notification.lobby.connection.refused.error", normalizedUrl), e)
          }
          val replyCertificateData = try {
            // The IOException thrown here is caught by the IOException handler below, so an
            // unsigned reply is always treated as an error reply and ends in an exception.
            if (urlConnection.contentType != "application/pkcs7-mime") {
              throw IOException("Lobby server at '$url' returned unsigned result (Content-Type ${urlConnection.contentType}) which is forbidden")
            }

            val cmsData = LobbyServerApi.cmsDataDecoder
              .verifyAndDecode(request.readBytes(null), nonce.bytes)
            cmsData.certificateData.also {
              responseBodyString = String(cmsData.payload)
            }
          }
          catch (e: SignatureValidationException) {
            // This throw is not caught by the sibling IOException catch, so a bad signature
            // propagates directly.
            throw IOException("Error validating Lobby server reply signature: ${e.message}", e)
          }
          catch (e: IOException) {
            // Every branch of this handler ends in a throw.
            responseBodyString = readErrorBody(url, urlConnection, nonce)
            if (urlConnection.responseCode == HTTP_PAYMENT_REQUIRED) {
              val jsonBody = Json.parseToJsonElement(responseBodyString!!) as? JsonObject
              if (jsonBody?.get("messageId")?.jsonPrimitive?.content == "MAXIMUM_NUMBER_OF_CONCURRENT_SESSIONS_REACHED") {
                // A sessionsLimit that is missing or not an integer becomes null.
                val sessionsLimit = jsonBody["sessionsLimit"]?.jsonPrimitive?.content?.toIntOrNull()
                val message = jsonBody["message"]?.jsonPrimitive?.content ?: "<no description provided>"
                throw LobbySessionsLimitReachedException(message, sessionsLimit)
              }
            }
            // Both 403 and 451 are checked for the region-restriction messageId.
            val isForbidden = urlConnection.responseCode == HTTP_FORBIDDEN || urlConnection.responseCode == 451
            if (isForbidden) {
              val jsonBody = Json.parseToJsonElement(responseBodyString!!) as? JsonObject
              if (jsonBody?.get("messageId")?.jsonPrimitive?.content == FORBIDDEN_BY_REGION_RESTRICTION_MESSAGE_ID) {
                val learnMoreLink = jsonBody["learnMoreLink"]?.jsonPrimitive?.content
                val messageText = jsonBody["message"]?.jsonPrimitive?.content ?: "Forbidden"
                val forbiddenReasonText = jsonBody["forbiddenReasonText"]?.jsonPrimitive?.content
                throw CodeWithMeUnavailableException(messageText, learnMoreLink, forbiddenReasonText, e, urlConnection.responseCode)
              }
            }

            // Falls back to the whole body when it has no usable "message".
            val message = extractErrorMessage(responseBodyString) ?: responseBodyString
            when {
              urlConnection.responseCode == HTTP_UNAUTHORIZED -> throw LobbyAuthenticationRequiredException("Not authenticated:\n$responseBodyString")
              else -> throw ErrorHttpResponseException("HTTP response ${urlConnection.responseCode}: $url\n$message", urlConnection.responseCode, e, message)
            }
          }
          finally {
            // Runs on both success and failure, so the debug log gets the status and response
            // headers even when an exception is thrown.
            responseCode = urlConnection.responseCode
            responseHeaders = formatHeaders(urlConnection.headerFields.entries, headers?.keys ?: emptySet()).prependIndent("  ")
          }

          // A status of 400 or above passes only if it is listed. For example, with
          // allowedHttpErrorCodes [409], a 409 reply goes on to be decoded, but a 500 throws
          // ErrorHttpResponseException carrying the moniker.
          if (responseCode!! >= 400) {
            if (responseCode!! !in allowedHttpErrorCodes) {
              val msg = "Request to $url ($method) failed with status code $responseCode"
              throw ErrorHttpResponseException(msg, responseCode!!, null, "Request failed: $moniker")
            }
          }

          // EmptyResponse is returned as a new instance without decoding, and every other class
          // runs decode on the verified payload.
          when (responseClass) {
            LobbyServerApi.EmptyResponse::class -> {
              @Suppress("UNCHECKED_CAST")
              LobbyServerApi.EmptyResponse() as TResponse
            }

            else -> decode(responseBodyString!!)
          } to replyCertificateData
        }
    }
    finally {
      // The message is built only when debug logging is enabled. A missing payload is shown as
      // "n/a".
      if (logger.isDebugEnabled) {
        val payloadStr = responseBodyString?.let { "~~~$it~~~" } ?: "n/a"
        logger.debug(
          "HTTP ${method.name} $url in ${System.currentTimeMillis() - start} ms. " +
          "Response code: $responseCode\n" +
          "Request headers:\n$requestHeaders\n" +
          "Request:\n~~~$requestString~~\n" +
          "\nResponse headers:\n$responseHeaders" +
          "\nResponse:\n$payloadStr"
        )
      }
    }
  }

  companion object {
    internal val logger = Logger.getInstance(Companion::class.java)
    /**
     * Compared with the messageId of 403 and 451 error bodies to detect a region restriction.
     */
    private const val FORBIDDEN_BY_REGION_RESTRICTION_MESSAGE_ID = "FORBIDDEN_BY_REGION_RESTRICTION"
  }
}
