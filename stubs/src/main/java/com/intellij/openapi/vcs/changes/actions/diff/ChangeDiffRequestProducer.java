// Stand-in for the host platform: the titles of the sides of a change's diff or merge.
package com.intellij.openapi.vcs.changes.actions.diff;

import org.jetbrains.annotations.NotNull;

public final class ChangeDiffRequestProducer {
  private ChangeDiffRequestProducer() {
  }

  public static @NotNull String getYourVersion() {
    return "Your version";
  }

  public static @NotNull String getBaseVersion() {
    return "Base version";
  }

  public static @NotNull String getServerVersion() {
    return "Server version";
  }
}
