package com.jetbrains.codeWithMe.cms

/**
 * Signed data that is malformed, not signed by a trusted certificate, or not bound to the expected nonce.
 */
class SignatureValidationException(message: String, cause: Throwable? = null) : Exception(message, cause)
