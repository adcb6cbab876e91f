// Stand-in for the host platform: paths as the machine running the project sees them (the local one here).
package com.intellij.platform.eel.provider;

import java.nio.file.Path;

public final class EelNioBridgeServiceKt {
  private EelNioBridgeServiceKt() {
  }

  public static Path asEelPath(Path path) {
    return path;
  }
}
