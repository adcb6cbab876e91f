// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.ide.gdpr.Version;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** The user's account. */
public interface JBAccountInfoService {
  enum LoginMode { AUTO, MANUAL }

  /** The host's account service: the stand-in is never signed in. */
  static JBAccountInfoService getInstance() {
    return NotSignedInAccountService.INSTANCE;
  }

  /** The signed-in user's id token, null when no one is signed in. */
  String getIdToken();

  CompletableFuture<AccessTokenResult> getGlobalAccessToken(String audience, boolean forceTokenReissue);

  CompletableFuture<AccessTokenResult> getOrgAccessToken(String audience, String workspaceId, boolean forceTokenReissue);

  CompletableFuture<LicenseListResult> getAvailableLicenses(String productCode);

  CompletableFuture<LicenseListResult> issueTrialLicense(String productCode, List<String> consentOptions);

  CompletableFuture<AgreementAcceptanceResult> recordAgreementAcceptance(String productCode, String documentName, Version version);

  LoginSession startLoginSession(LoginMode mode, String authProviderId, Map<String, String> parameters);

  /** A sign-in in progress; closing it abandons it. */
  interface LoginSession extends AutoCloseable {
    CompletableFuture<LoginResult> onCompleted();

    @Override
    void close();
  }

  /** A token, or why there is none. */
  record AccessTokenResult(String token, String error) {}

  /** The licences, or why there are none. */
  record LicenseListResult(List<String> licenses, String error) {}

  record AgreementAcceptanceResult(boolean recorded, String error) {}

  record LoginResult(boolean signedIn, String error) {}
}
