// Stand-in for the host platform.
package com.intellij.idea;

public final class AppMode {
  private AppMode() {}

  /** Whether this process runs as a remote development host (system property idea.remote.dev.host). */
  public static boolean isRemoteDevHost() {
    return Boolean.getBoolean("idea.remote.dev.host");
  }

  /** Whether the UI and the backend run in this one process (not as a remote development host). */
  public static boolean isMonolith() {
    return !isRemoteDevHost();
  }
}
