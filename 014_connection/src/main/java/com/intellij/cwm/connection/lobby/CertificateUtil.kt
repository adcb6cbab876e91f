/*
 * Builds a CMS data decoder and uses it to turn an encoded lobby reply into a session token plus
 * feature flags. Test certificates are chosen under unit-test mode or snapshot builds, production
 * certificates otherwise. The decoder is passed into decodeToken, so one decoder can be built once
 * and reused.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.codeWithMe.lobby.LobbyReplyNonce
import com.jetbrains.codeWithMe.lobby.SessionToken
import com.jetbrains.codeWithMe.lobby.lobbyModelClientJsonFormat
import com.jetbrains.codeWithMe.cms.CmsCertificateSource
import com.jetbrains.codeWithMe.cms.CmsDataDecoder
import com.jetbrains.codeWithMe.cms.FeatureFlags

object CertificateUtil {
  fun getCmsCertificateDecoder(allowExpiredCertificate: Boolean): CmsDataDecoder {
    val f = if (isTestEnvironment()) CmsCertificateSource.testCertificates() else CmsCertificateSource.productionCertificates()
    return CmsDataDecoder(f, allowExpiredCertificate)
  }

  fun decodeToken(
    cmsDataDecoder: CmsDataDecoder,
    sessionId: String,
    cmsEncodedToken: ByteArray,
  ): Pair<SessionToken, FeatureFlags> {
    // The nonce is built from the session id with a fixed suffix appended, and its bytes go to
    // decode.
    val decodeNonce = LobbyReplyNonce.fromString(sessionId + "X_POTATO_X")

    val result = cmsDataDecoder.decode(cmsEncodedToken, decodeNonce.bytes)
    // The decoded payload bytes are read as UTF-8 text and parsed as a JSON SessionToken.
    val token = lobbyModelClientJsonFormat.decodeFromString<SessionToken>(result.payload.decodeToString())
    return token to result.featureFlags
  }

  /**
   * With no application instance the result is false, so production certificates are used.
   */
  private fun isTestEnvironment() = ApplicationManager.getApplication()?.let { application ->
    application.isUnitTestMode || ApplicationInfo.getInstance().build.isSnapshot
  } ?: false
}
