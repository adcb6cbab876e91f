/*
 * Decodes a pair of session-token frames into local and remote SessionToken values, checks that
 * they agree, then stores both and hands them to an optional consumer. handleAndSetSessionTokens
 * drives the work: it decodes each frame through decodeSessionToken and sets the properties only
 * after all three checks pass.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.protocol.channel.frame.SessionTokenFrame
import com.intellij.platform.split.connection.protocol.wire.SessionTokenHandler
import com.jetbrains.codeWithMe.lobby.SessionToken
import com.jetbrains.codeWithMe.cms.CertificateInfo
import com.jetbrains.rd.platform.util.getSha3Fingerprint

private val logger = Logger.getInstance(LobbySessionTokenHandler::class.java)

class LobbySessionTokenHandler(
    val sessionId: String,
    val token: ByteArray,
    private val sessionTokenConsumer: ((local: SessionToken, remote: SessionToken) -> Unit)?
): SessionTokenHandler {

    // Stays null until handleAndSetSessionTokens succeeds; the private setter keeps outside code
    // from replacing it.
    override var remoteToken: SessionToken? = null
        private set
    override var localToken: SessionToken? = null
        private set

    // Builds a CMS decoder that may accept expired certificates, then decodes the bytes against
    // sessionId; name only prefixes the log line.
    private fun decodeSessionToken(bytes: ByteArray, allowExpiredTokens: Boolean, name: String): Pair<SessionToken, CertificateInfo> {
        val decoder = CertificateUtil.getCmsCertificateDecoder(allowExpiredTokens)
        val (sessionToken, certInfo) = CertificateUtil.decodeToken(decoder, sessionId, bytes)
        logger.info("$name Got session token and certificate data")
        return sessionToken to certInfo
    }

    fun handleAndSetSessionTokens(frame: SessionTokenFrame, otherFrame: SessionTokenFrame, name: String, allowExpiredTokens: Boolean) {
        val (localToken, localCertInfo) = decodeSessionToken(frame.data, allowExpiredTokens, name)
        val (remoteToken, remoteCertInfo) = decodeSessionToken(otherFrame.data, allowExpiredTokens, name)
        // A failed check throws IllegalStateException before any property is assigned, so
        // previously stored tokens remain.
        check(localToken.sessionId == remoteToken.sessionId) { "Session id is not matched in token" }
        // A null local nonce skips the comparison; otherwise equal nonces, such as n1 on both
        // sides, are rejected.
        check(localToken.nonce == null || localToken.nonce != remoteToken.nonce) { "Remote session token has the same nonce as local token" }
        check(localCertInfo.certificate().getSha3Fingerprint() == remoteCertInfo.certificate().getSha3Fingerprint()) { "Session token certificate fingerprint mismatch" }
        this.remoteToken = remoteToken
        this.localToken = localToken
        sessionTokenConsumer?.let { it(localToken, remoteToken) }
    }
}
