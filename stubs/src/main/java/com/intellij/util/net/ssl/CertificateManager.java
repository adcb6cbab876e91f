// Stand-in for the host platform: where the program keeps the server certificates the user trusted.
package com.intellij.util.net.ssl;

import com.intellij.openapi.application.PathManager;

import java.nio.file.Path;

public final class CertificateManager {
  /** The program's trust store: the config folder's ssl/cacerts. */
  public static final String DEFAULT_PATH = Path.of(PathManager.getConfigPath(), "ssl", "cacerts").toString();

  private CertificateManager() {
  }
}
