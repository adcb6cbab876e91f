// Stand-in for the host platform: a JDK of the host's list of JDKs to download; here, with no download service, a JDK installed on this machine.
package com.intellij.openapi.projectRoots.impl.jdkDownloader;

public final class JdkItem {
  private final String myHomePath;
  private final int myJdkMajorVersion;

  public JdkItem(String homePath, int jdkMajorVersion) {
    myHomePath = homePath;
    myJdkMajorVersion = jdkMajorVersion;
  }

  public String getHomePath() {
    return myHomePath;
  }

  public int getJdkMajorVersion() {
    return myJdkMajorVersion;
  }

  @Override
  public String toString() {
    return myJdkMajorVersion + " (" + myHomePath + ")";
  }
}
