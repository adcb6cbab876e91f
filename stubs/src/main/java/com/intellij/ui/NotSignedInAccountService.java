// Stand-in for the host platform's sign-in service: no one is ever signed in, and licence and trial calls are refused.
package com.intellij.ui;

import com.intellij.ide.gdpr.Version;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

final class NotSignedInAccountService implements JBAccountInfoService {
  static final NotSignedInAccountService INSTANCE = new NotSignedInAccountService();
  private static final String NOT_SIGNED_IN = "Not signed in";

  private NotSignedInAccountService() {}

  @Override
  public String getIdToken() {
    return null;
  }

  @Override
  public CompletableFuture<AccessTokenResult> getGlobalAccessToken(String audience, boolean forceTokenReissue) {
    return CompletableFuture.completedFuture(new AccessTokenResult(null, NOT_SIGNED_IN));
  }

  @Override
  public CompletableFuture<AccessTokenResult> getOrgAccessToken(String audience, String workspaceId, boolean forceTokenReissue) {
    return CompletableFuture.completedFuture(new AccessTokenResult(null, NOT_SIGNED_IN));
  }

  @Override
  public CompletableFuture<LicenseListResult> getAvailableLicenses(String productCode) {
    return CompletableFuture.completedFuture(new LicenseListResult(List.of(), "Licences refused: " + NOT_SIGNED_IN.toLowerCase()));
  }

  @Override
  public CompletableFuture<LicenseListResult> issueTrialLicense(String productCode, List<String> consentOptions) {
    return CompletableFuture.completedFuture(new LicenseListResult(List.of(), "Trial refused: " + NOT_SIGNED_IN.toLowerCase()));
  }

  @Override
  public CompletableFuture<AgreementAcceptanceResult> recordAgreementAcceptance(String productCode, String documentName, Version version) {
    return CompletableFuture.completedFuture(new AgreementAcceptanceResult(false, NOT_SIGNED_IN));
  }

  @Override
  public LoginSession startLoginSession(LoginMode mode, String authProviderId, Map<String, String> parameters) {
    CompletableFuture<LoginResult> result = CompletableFuture.completedFuture(new LoginResult(false, "Sign-in is not available"));
    return new LoginSession() {
      @Override
      public CompletableFuture<LoginResult> onCompleted() {
        return result;
      }

      @Override
      public void close() {
      }
    };
  }
}
