/*
 * Unchecked exception that keeps a cause together with a caller-supplied metadata string, which
 * getCloudInternalMetadata returns unchanged.
 */
package com.intellij.database.cloud.explorer;

public class CloudDataSourceProviderException extends RuntimeException {
  private final String myCloudInternalMetadata;

  public CloudDataSourceProviderException(Throwable cause, String cloudInternalMetadata) {
    super(cause);
    myCloudInternalMetadata = cloudInternalMetadata;
  }

  public String getCloudInternalMetadata() {
    return myCloudInternalMetadata;
  }
}
