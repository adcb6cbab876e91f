package com.jetbrains.codeWithMe.cms

/**
 * What a signed reply says besides its payload: its signer's certificate and the feature flags it carries.
 */
typealias CertificateData = FeatureFlags
