package com.jetbrains.codeWithMe.cms

import java.security.GeneralSecurityException
import java.security.cert.X509Certificate
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.ASN1String
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cms.CMSException
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.operator.OperatorCreationException
import org.bouncycastle.util.Selector

/**
 * A signed payload with its signer's certificate and the feature flags that were signed with it.
 */
class CmsData(val payload: ByteArray, val certificateData: CertificateData) {
  val featureFlags: FeatureFlags get() = certificateData
}

/**
 * Reads CMS signed data: one signer, whose certificate is issued by a root of [certificateSource] and valid now
 * (or expired, if [allowExpiredCertificate]), whose signature holds, and whose signed nonce attribute is the
 * expected nonce.
 */
class CmsDataDecoder(private val certificateSource: CmsCertificateSource, private val allowExpiredCertificate: Boolean) {
  fun verifyAndDecode(data: ByteArray, nonce: ByteArray): CmsData {
    try {
      val signedData = CMSSignedData(data)
      val signer = signedData.signerInfos.signers.singleOrNull() ?: throw SignatureValidationException("Expected one signer")
      @Suppress("UNCHECKED_CAST")
      val holder = signedData.certificates.getMatches(signer.sid as Selector<X509CertificateHolder>).firstOrNull()
                   ?: throw SignatureValidationException("No signer certificate")
      val certificate = JcaX509CertificateConverter().getCertificate(holder)
      val root = certificateSource.rootCertificates.firstOrNull { isIssuedBy(certificate, it) }
                 ?: throw SignatureValidationException("Signer certificate '${certificate.subjectX500Principal}' is not trusted")
      if (!allowExpiredCertificate) {
        certificate.checkValidity()
        root.checkValidity()
      }
      if (!signer.verify(JcaSimpleSignerInfoVerifierBuilder().build(certificate))) throw SignatureValidationException("Signature does not verify")
      val attributes = signer.signedAttributes ?: throw SignatureValidationException("No signed attributes")
      val signedNonce = attributes[NONCE_ATTRIBUTE]?.attrValues?.singleOrNull()?.let { ASN1OctetString.getInstance(it).octets }
      if (signedNonce == null || !signedNonce.contentEquals(nonce)) throw SignatureValidationException("Signed data is not bound to this nonce")
      val flags = attributes[FEATURE_FLAGS_ATTRIBUTE]?.attrValues?.singleOrNull()
        ?.let { ASN1Sequence.getInstance(it).map { flag -> (flag as ASN1String).string }.toSet() }.orEmpty()
      val payload = signedData.signedContent?.content as? ByteArray ?: throw SignatureValidationException("No signed content")
      return CmsData(payload, FeatureFlags(certificate, flags))
    }
    catch (e: CMSException) {
      throw SignatureValidationException("Malformed signed data: ${e.message}", e)
    }
    catch (e: OperatorCreationException) {
      throw SignatureValidationException("Unsupported signature: ${e.message}", e)
    }
    catch (e: GeneralSecurityException) {
      throw SignatureValidationException("Signer certificate is not valid: ${e.message}", e)
    }
  }

  /** Tokens are decoded like replies: the same checks, bound to the token's nonce. */
  fun decode(data: ByteArray, nonce: ByteArray): CmsData = verifyAndDecode(data, nonce)

  private fun isIssuedBy(certificate: X509Certificate, root: X509Certificate): Boolean =
    certificate == root || certificate.issuerX500Principal == root.subjectX500Principal && runCatching { certificate.verify(root.publicKey) }.isSuccess

  private companion object {
    /** The signed attributes of a lobby's reply: the request's nonce, and the feature flags as a sequence of UTF-8 strings. */
    val NONCE_ATTRIBUTE = ASN1ObjectIdentifier("2.25.9269244985395196081311750707958100975.1")
    val FEATURE_FLAGS_ATTRIBUTE = ASN1ObjectIdentifier("2.25.9269244985395196081311750707958100975.2")
  }
}
