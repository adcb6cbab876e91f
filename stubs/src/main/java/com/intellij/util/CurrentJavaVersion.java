// Stand-in for the host platform.
package com.intellij.util;

import com.intellij.util.lang.JavaVersion;
import org.jetbrains.annotations.NotNull;

/** The version of the JVM this program runs on. */
public final class CurrentJavaVersion {
  private CurrentJavaVersion() {
  }

  public static @NotNull JavaVersion currentJavaVersion() {
    return JavaVersion.tryParse(Runtime.version().toString());
  }
}
